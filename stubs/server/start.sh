#!/bin/sh
# Starts CarServer.java, the stand-in for the app's web service (the maker's server is not served
# here), in the background: HTTPS on 127.0.0.1:443 (or the port given as $1 / CAR_SERVER_PORT).
# Writes its pid to CAR_SERVER_PIDFILE (default /tmp/carserver.pid) and its log to CAR_SERVER_LOG
# (default /tmp/carserver.log); returns once it listens. Stop it with stubs/server/stop.sh.
set -e
cd "$(dirname "$0")/../.."
PIDFILE="${CAR_SERVER_PIDFILE:-/tmp/carserver.pid}"
LOG="${CAR_SERVER_LOG:-/tmp/carserver.log}"
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "CarServer already running (pid $(cat "$PIDFILE"))"
    exit 0
fi
nohup java stubs/server/CarServer.java "$@" >"$LOG" 2>&1 &
echo $! >"$PIDFILE"
i=0
while ! grep -q "listening" "$LOG"; do
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null || [ $i -ge 60 ]; then
        echo "CarServer did not start:" >&2
        cat "$LOG" >&2
        kill "$(cat "$PIDFILE")" 2>/dev/null || true
        rm -f "$PIDFILE"
        exit 1
    fi
    i=$((i + 1))
    sleep 0.5
done
cat "$LOG"
