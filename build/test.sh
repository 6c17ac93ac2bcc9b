#!/usr/bin/env bash
# Builds the app and runs its tests, with the web service stand-in running. Usage: bash build/test.sh [mvn args]
set -eu
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B -ntp test "$@"
