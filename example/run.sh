#!/usr/bin/env bash
# Runs the example host app (example/) under Robolectric against the stand-in ad server (stubs/).
set -e
cd "$(dirname "$0")/.."
port=18453
mkdir -p target
java stubs/AdServer.java "$port" stubs/ads.properties > target/example-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do
    (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Pexample
echo "== the stand-in ad server's log =="
cat target/example-server.log
