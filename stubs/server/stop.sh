#!/bin/sh
# Stops the web service stand-in started by stubs/server/start.sh (pid from CAR_SERVER_PIDFILE,
# default /tmp/carserver.pid).
PIDFILE="${CAR_SERVER_PIDFILE:-/tmp/carserver.pid}"
if [ -f "$PIDFILE" ]; then
    PID="$(cat "$PIDFILE")"
    kill "$PID" 2>/dev/null || true
    i=0
    while kill -0 "$PID" 2>/dev/null && [ $i -lt 20 ]; do
        i=$((i + 1))
        sleep 0.5
    done
    kill -9 "$PID" 2>/dev/null || true
    rm -f "$PIDFILE"
    echo "CarServer stopped (pid $PID)"
else
    echo "CarServer not running (no $PIDFILE)"
fi
