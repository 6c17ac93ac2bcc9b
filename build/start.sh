#!/usr/bin/env bash
# Starts the app under Robolectric as Android starts it and prints the screen it shows.
# Usage: bash build/start.sh [SERIAL]   -- with SERIAL (a chip of stubs/resources/standin/chips.txt) stored as a car first
set -eu
cd "$(dirname "$0")/.."
if [ ! -f /tmp/carserver.pid ] || ! kill -0 "$(cat /tmp/carserver.pid)" 2>/dev/null; then
    bash stubs/server/start.sh
    trap 'bash stubs/server/stop.sh' EXIT
fi
mvn -B -q -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.serial="${1:-}"
