#!/usr/bin/env bash
# Starts the backend replacement (stubs/server) alone on loopback: tools/server.sh [port] (default 18080).
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/ensure-android-tools.sh
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:$(cat target/cp.txt)" com.melrarel.cloudhome.stubserver.StubServer "$@"
