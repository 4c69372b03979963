#!/usr/bin/env bash
# The start: builds if needed, starts the backend stand-in on 127.0.0.1 and runs the app under
# Robolectric until `quit`, taking commands on standard input (see README).
# Usage: ./start.sh [backend-data-dir]
set -euo pipefail
cd "$(dirname "$0")"
data=$(cd "${1:-stubs/backend/data}" && pwd)
if [ ! -f target/start.cp ] || [ -n "$(find src spider stubs host pom.xml -newer target/start.cp -type f | head -n 1)" ]; then
    mvn -B -q -DskipTests test-compile dependency:build-classpath \
        -Dmdep.outputFile=target/start.cp -Dmdep.includeScope=test </dev/null >&2
fi
exec java ${HOST_JAVA_OPTS:-} -Drobolectric.usePreinstrumentedJars=false -Dbackend.data="$data" \
    -cp "target/test-classes:target/classes:$(cat target/start.cp)" org.junit.runner.JUnitCore host.AppHost
