#!/usr/bin/env bash
# Builds the app and runs its tests, with the web service stand-in running. Usage: bash build/test.sh [mvn args]
set -eu
cd "$(dirname "$0")/.."
if [ ! -f /tmp/carserver.pid ] || ! kill -0 "$(cat /tmp/carserver.pid)" 2>/dev/null; then
    bash stubs/server/start.sh
    trap 'bash stubs/server/stop.sh' EXIT
fi
mvn -B -ntp test "$@"
