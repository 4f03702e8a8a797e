#!/usr/bin/env bash
# Starts the app with Robolectric as its host and prints what it shows; screenshots go to
# target/screenshots. After the start, the given steps are played, each on the screen in front:
#
#   bash scripts/start.sh [--user ID] [STEP ...]
#
# Steps: day:today|yesterday|today-N|ISSUE (select a day in the calendar), open (the selected
# day: download, unlock dialog or flipstream), unlock, share, play, forward, heart, playlist,
# page, pages (to the final page), menu:today|favorites|archive|settings, month:YYYY-MM and
# band:ISSUE (in the archive or favorites), setting:KEY, up, alarm (fire the daily alarm), cloud
# (this user's records in parse-server). --user ID makes this a fresh install of that user; the
# parse-server database in target/parse-data lasts between runs.
set -euo pipefail
source "$(dirname "$0")/services.sh"
USER_ID=
if [ "${1:-}" = "--user" ]; then
    USER_ID=$2
    shift 2
fi
STEPS=$(IFS=,; echo "$*")
install_missing
PG_DIR="$ROOT/target/parse-data"
start_services
cd "$ROOT"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcms.dir="$CMS_DIR" \
    -Dstart.screenshots="$ROOT/target/screenshots" -Dstart.steps="$STEPS" -Dstart.user="$USER_ID" \
    -Dstyle.color=never 2>&1 | grep -v -e "Robolectric\] WARN" -e "Matching wrappers"
