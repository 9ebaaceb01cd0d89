#!/usr/bin/env bash
# Starts the app the way this machine can: the server replacement on 127.0.0.1:8080 (the address
# the app's settings name), then the app in Robolectric from its launcher (src/test/.../StartApp).
# The screens it shows are drawn to target/start-N.png and their texts printed.
#   tools/start.sh [login password]     e.g. tools/start.sh driver@example.com secret123
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/server/run.sh 8080 > target-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f target-server.log' EXIT
for _ in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break; sleep 1; done
args=(-B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false)
[ $# -ge 2 ] && args+=(-Dlogin="$1" -Dpassword="$2")
mvn "${args[@]}"
