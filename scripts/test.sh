#!/usr/bin/env bash
# Builds the app and runs its tests, with the servers they talk to running on this machine.
set -euo pipefail
source "$(dirname "$0")/services.sh"
install_missing
start_services
cd "$ROOT"
mvn -B test -Dcms.dir="$CMS_DIR" "$@"
