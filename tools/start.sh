#!/usr/bin/env bash
# The start: builds, then runs the backend replacement and the app in its host, Robolectric:
# SplashActivity as the launcher opens it; prints the first screen's visible texts and writes a
# screenshot (default target/start.png). Usage: tools/start.sh [screenshot.png]
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/ensure-android-tools.sh
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.melrarel.cloudhome.host.AppStart "$@"
