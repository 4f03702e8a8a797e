# Sourced by test.sh and start.sh: installs what the build needs and runs the servers the app talks
# to on this machine (the band CMS stand-in), stopping them when the calling script exits.

ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
CMS_PORT=1339
CMS_SECRET=bod-cms-secret

as_root() {
    if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi
}

install_missing() {
    local missing=()
    command -v aapt > /dev/null || missing+=(aapt)
    [ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
    command -v node > /dev/null || missing+=(nodejs)
    command -v mvn > /dev/null || missing+=(maven)
    if [ ${#missing[@]} -gt 0 ]; then
        as_root apt-get update -q
        as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
    fi
}

wait_for_port() {
    local port=$1 tries=100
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
    mkdir -p "$ROOT/target"
    node "$ROOT/stubs/cms/server.js" --dir "$CMS_DIR" --port $CMS_PORT --secret $CMS_SECRET \
        > "$ROOT/target/cms.log" 2>&1 &
    CMS_PID=$!
    wait_for_port $CMS_PORT
}

stop_services() {
    [ -n "${CMS_PID:-}" ] && kill "$CMS_PID" 2> /dev/null
    return 0
}

start_services() {
    trap stop_services EXIT
    start_cms
}
