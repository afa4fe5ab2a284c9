-- Stand-in for the Oracle database around the short login, in PostgreSQL: the Oracle built-ins that
-- RegistrationDAO's SQL uses, and the personnel table prs_persoon with one sample person.

CREATE TABLE dual (dummy varchar(1));
INSERT INTO dual VALUES ('X');

CREATE FUNCTION to_number(text) RETURNS numeric
LANGUAGE sql IMMUTABLE AS $$ SELECT $1::numeric $$;

CREATE FUNCTION to_date(integer, text) RETURNS date
LANGUAGE sql IMMUTABLE AS $$ SELECT pg_catalog.to_date($1::text, $2) $$;

-- The person number is the date's Julian day.
CREATE TABLE prs_persoon (
  prs_persoon_nr date PRIMARY KEY,
  prs_init       varchar(30) NOT NULL UNIQUE
);
-- The user of stubs/realm.properties
INSERT INTO prs_persoon VALUES (to_date(2451545, 'J'), 'jdv');
