-- The short login's own schema: the registered devices (PRS_DEVICE) and the package APP_SECURITY, in PostgreSQL.
-- A procedure's OUT parameters are the function's result columns, in the order in which RegistrationDAO reads them.

CREATE TABLE prs_device (
  user_app_id    varchar(36) PRIMARY KEY,
  prs_persoon_nr integer NOT NULL,
  app_id         integer,
  device_id      varchar(100) NOT NULL,
  device_type    integer,
  device_name    varchar(100),
  imei           varchar(20),
  phone_number   varchar(20),
  shared_secret  varchar(36) NOT NULL,
  code_hash      varchar(64)
);

CREATE SCHEMA app_security;

-- result: 1 registered, 2 the device id is empty, 3 a text is longer than its column
CREATE FUNCTION app_security.registerapp(INOUT p_user_app_id text, p_prs_persoon_nr integer, p_app_id integer,
    p_device_id text, p_device_type integer, p_device_name text, p_imei text, p_phone_number text,
    OUT p_result integer, OUT p_shared_secret text)
LANGUAGE plpgsql AS $$
BEGIN
  IF coalesce(p_device_id, '') = '' THEN
    p_result := 2;
    RETURN;
  END IF;
  p_user_app_id := coalesce(nullif(p_user_app_id, ''), gen_random_uuid()::text);
  p_shared_secret := gen_random_uuid()::text;
  DELETE FROM prs_device WHERE user_app_id = p_user_app_id;
  INSERT INTO prs_device VALUES (p_user_app_id, p_prs_persoon_nr, p_app_id, p_device_id, p_device_type,
    p_device_name, p_imei, p_phone_number, p_shared_secret, NULL);
  p_result := 1;
EXCEPTION WHEN string_data_right_truncation THEN
  p_result := 3;
END $$;

-- result: 1 stored, 0 the person has no such device
CREATE FUNCTION app_security.registercode(p_user_app_id text, p_prs_persoon_nr integer, p_code text,
    OUT p_result integer)
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE prs_device SET code_hash = encode(sha256(convert_to(p_code, 'UTF8')), 'hex')
   WHERE user_app_id = p_user_app_id AND prs_persoon_nr = p_prs_persoon_nr;
  p_result := FOUND::integer;
END $$;

CREATE FUNCTION app_security.getsharedsecret(p_prs_persoon_nr integer, p_user_app_id text) RETURNS text
LANGUAGE sql STABLE AS $$
  SELECT shared_secret FROM prs_device WHERE prs_persoon_nr = p_prs_persoon_nr AND user_app_id = p_user_app_id
$$;

-- result: 1 when p_id_hash is the hash of RegistrationDAO.calcLoginHash for the previous, current or next
-- 30 second time window, else 0
CREATE FUNCTION app_security.login(p_user_app_id text, p_id_hash text, OUT p_result integer,
    OUT p_prs_persoon_nr integer)
LANGUAGE plpgsql STABLE AS $$
BEGIN
  SELECT 1, d.prs_persoon_nr INTO p_result, p_prs_persoon_nr
    FROM prs_device d, generate_series(-1, 1) w
   WHERE d.user_app_id = p_user_app_id
     AND encode(sha256(convert_to(d.code_hash || (floor(extract(epoch FROM now()) / 30)::bigint + w)
         || d.shared_secret || d.device_id, 'UTF8')), 'hex') = p_id_hash
   LIMIT 1;
  p_result := coalesce(p_result, 0);
END $$;
