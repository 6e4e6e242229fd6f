#!/usr/bin/env bash
# Runs a command while the stand-in game server (stubs/server/GameServer.java) is up:
#     stubs/with-server.sh CMD ARGS...
# Starts the server in the background, waits (at most 60 s) until its HTTP port answers, runs
# CMD, stops the server and exits with CMD's status. The server's output goes to
# target/game-server.log (or $GAME_SERVER_LOG); the port is 8765 (or $GAME_SERVER_PORT); the newest
# app version the server knows is 1350 (or $GAME_SERVER_NEWEST_VERSION): a lower one is asked to upgrade.
# Without root the server cannot take UDP port 123 for SNTP; it then says so and serves HTTP only.
# If something already answers on the port, CMD runs against it and nothing is started.
set -u

if [ $# -eq 0 ]; then
    echo "usage: $0 CMD [ARGS...]" >&2
    exit 2
fi

root=$(cd "$(dirname "$0")/.." && pwd)
port=${GAME_SERVER_PORT:-8765}
log=${GAME_SERVER_LOG:-$root/target/game-server.log}
mkdir -p "$(dirname "$log")"

answers() {
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null
}

if answers; then
    echo "with-server: something already answers on port $port; using it" >&2
    "$@"
    exit $?
fi

java "$root/stubs/server/GameServer.java" "$port" ${GAME_SERVER_NEWEST_VERSION:+"$GAME_SERVER_NEWEST_VERSION"} >"$log" 2>&1 &
server=$!

stop_server() {
    if kill -0 "$server" 2>/dev/null; then
        kill -TERM "$server" 2>/dev/null
        wait "$server" 2>/dev/null
    fi
}
trap 'stop_server; exit 130' INT
trap 'stop_server; exit 143' TERM

for _ in $(seq 1 120); do
    if answers; then
        break
    fi
    if ! kill -0 "$server" 2>/dev/null; then
        break
    fi
    sleep 0.5
done
if ! answers; then
    echo "with-server: the game server did not start on port $port; its log ($log):" >&2
    tail -n 20 "$log" >&2
    stop_server
    exit 1
fi
grep -h WARNING "$log" >&2

"$@"
status=$?
stop_server
exit $status
