#!/bin/sh
# Starts stubs/server, the in-memory stand-in for the driver app's backend (which can't be had):
# compiles the server with javac against org.json from the local Maven repository (fetched with
# mvn if missing) and runs it in the foreground on the given port (default 8080), seeded from
# seed.json beside this script.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
PORT=${1:-8080}
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
JAR="$REPO/org/json/json/20231013/json-20231013.jar"
if [ ! -f "$JAR" ]; then
    mvn -q dependency:get -Dartifact=org.json:json:20231013
fi
OUT="${TMPDIR:-/tmp}/stub-server-$PORT"
rm -rf "$OUT"
mkdir -p "$OUT"
javac --release 8 -Xlint:-options -nowarn -d "$OUT" -cp "$JAR" "$HERE"/src/com/miretor/stub/*.java
exec java -cp "$OUT:$JAR" com.miretor.stub.StubServer "$PORT" "$HERE/seed.json"
