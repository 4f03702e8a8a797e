# Sourced by test.sh and start.sh: installs what the build needs and runs the servers the app talks
# to on this machine (the band CMS stand-in, and parse-server on PostgreSQL), stopping them when the
# calling script exits.

ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
CMS_PORT=1339
CMS_SECRET=bod-cms-secret
PARSE_PORT=1337
PG_PORT=5433
PG_BIN=/usr/lib/postgresql/15/bin

as_root() {
    if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi
}

install_missing() {
    local missing=()
    command -v aapt > /dev/null || missing+=(aapt)
    [ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
    command -v node > /dev/null || missing+=(nodejs)
    command -v npm > /dev/null || missing+=(npm)
    command -v mvn > /dev/null || missing+=(maven)
    [ -x $PG_BIN/initdb ] || missing+=(postgresql-15)
    [ -f /usr/share/postgresql/15/extension/postgis.control ] || missing+=(postgresql-15-postgis-3)
    if [ ${#missing[@]} -gt 0 ]; then
        as_root apt-get update -q
        as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
    fi
}

wait_for_port() {
    local port=$1 tries=${2:-100}
    until (exec 3<> "/dev/tcp/127.0.0.1/$port") 2> /dev/null; do
        tries=$((tries - 1))
        if [ $tries -le 0 ]; then
            echo "nothing listens on port $port" >&2
            return 1
        fi
        sleep 0.1
    done
}

start_cms() {
    CMS_DIR=${CMS_DIR:-$(mktemp -d)}
    node "$ROOT/stubs/cms/server.js" --dir "$CMS_DIR" --port $CMS_PORT --secret $CMS_SECRET \
        > "$ROOT/target/cms.log" 2>&1 &
    CMS_PID=$!
    wait_for_port $CMS_PORT
}

# PostgreSQL refuses to run as root, so root runs it as the postgres user.
as_pg() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

# PG_DIR keeps the database between runs when set; by default each run gets an empty one.
start_parse() {
    PG_DIR=${PG_DIR:-$(mktemp -d)}
    mkdir -p "$PG_DIR"
    [ "$(id -u)" = 0 ] && chown postgres "$PG_DIR"
    if [ ! -d "$PG_DIR/data" ]; then
        as_pg $PG_BIN/initdb -D "$PG_DIR/data" -U postgres --auth=trust -E UTF8 > "$ROOT/target/postgres.log" 2>&1
        NEW_DATABASE=1
    fi
    as_pg $PG_BIN/pg_ctl -D "$PG_DIR/data" -l "$PG_DIR/server.log" -w \
        -o "-p $PG_PORT -k $PG_DIR -c listen_addresses=127.0.0.1" start >> "$ROOT/target/postgres.log" 2>&1
    [ -n "${NEW_DATABASE:-}" ] && as_pg $PG_BIN/createdb -h 127.0.0.1 -p $PG_PORT -U postgres parse
    [ -d "$ROOT/server/node_modules" ] || (cd "$ROOT/server" && npm ci --no-audit --no-fund > "$ROOT/target/npm.log" 2>&1)
    PARSE_SERVER_LOGS_FOLDER="$ROOT/target/parse-server-logs" \
        node "$ROOT/server/node_modules/.bin/parse-server" --appId bod --clientKey bod-client-key \
        --masterKey bod-master-key --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/parse" \
        --port $PARSE_PORT --mountPath /parse --serverURL "http://127.0.0.1:$PARSE_PORT/parse" \
        --allowClientClassCreation true > "$ROOT/target/parse-server.log" 2>&1 &
    PARSE_PID=$!
    wait_for_port $PARSE_PORT 600
}

stop_services() {
    [ -n "${CMS_PID:-}" ] && kill "$CMS_PID" 2> /dev/null
    [ -n "${PARSE_PID:-}" ] && kill "$PARSE_PID" 2> /dev/null
    [ -n "${PG_DIR:-}" ] && as_pg $PG_BIN/pg_ctl -D "$PG_DIR/data" -m fast stop > /dev/null 2>&1
    return 0
}

start_services() {
    trap stop_services EXIT
    mkdir -p "$ROOT/target"
    start_cms
    start_parse
}
