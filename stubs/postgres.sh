#!/usr/bin/env bash
# Stand-in for the Oracle database: installs and starts the local PostgreSQL (as root), then creates the
# database short_login afresh with stubs/oracle.sql and the project's src/main/sql/app_security.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
DROP DATABASE IF EXISTS short_login WITH (FORCE);
DROP ROLE IF EXISTS short_login;
CREATE ROLE short_login LOGIN PASSWORD 'short_login';
CREATE DATABASE short_login OWNER short_login;
SQL
for f in stubs/oracle.sql src/main/sql/app_security.sql; do
  PGPASSWORD=short_login psql -q -v ON_ERROR_STOP=1 -h localhost -U short_login -d short_login -f "$f"
done
