#!/usr/bin/env bash
# Starts the example chart in IcedTea-Web: builds the jar if it is missing, serves the project
# over HTTP on 127.0.0.1:8765 and runs javaws on the JNLP there. The server stops with javaws.
set -eu
cd "$(dirname "$0")/.."
[ -f target/chartline.jar ] || mvn -q -DskipTests package
python3 -m http.server 8765 --bind 127.0.0.1 > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
ICEDTEA_WEB_SPLASH=none javaws -Xnofork http://127.0.0.1:8765/example/chartline.jnlp
