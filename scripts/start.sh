#!/usr/bin/env bash
# Starts the app with Robolectric as its host and prints what it shows; screenshots go to
# target/screenshots.
set -euo pipefail
source "$(dirname "$0")/services.sh"
install_missing
start_services
cd "$ROOT"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcms.dir="$CMS_DIR" \
    -Dstart.screenshots="$ROOT/target/screenshots" "$@" 2>&1 | grep -v "^\[Robolectric\] WARN"
