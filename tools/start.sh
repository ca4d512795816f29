#!/usr/bin/env bash
# The README's start command: starts the API stand-in (stubs/api) on a free loopback port, runs the app's
# start activity under Robolectric against it (the Launch class beside the tests) and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
coproc API { exec python3 -u stubs/api/server.py; }
trap 'kill $API_PID' EXIT
read -r _ port <&"${API[0]}"
mvn -q test -Dtest=Launch -Dcomiccms.api="http://127.0.0.1:$port/api.php"
