#!/usr/bin/env bash
# README's start: runs the app under Robolectric from its launcher activity, with the stand-in
# servers started, and plays the given steps (stubs/launcher/standin/launcher/Start.java).
# Usage: scripts/start.sh [--file PATH=LOCAL | --file PATH:SIZE]... [--app PACKAGE]... [--peer-name N]
#        [--peer-id I] [--peer-folder DIR] [--peer-type pc|mac] [--peer-api N] [STEP]...
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cp=$root/target/start-classpath.txt
if [ ! -f "$cp" ] || [ -n "$(find "$root/pom.xml" "$root/src" "$root/stubs" -newer "$cp" -print -quit)" ]; then
  mvn -B -q -f "$root/pom.xml" test-compile dependency:build-classpath -Dmdep.outputFile="$cp"
fi
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dlauncher.root="$root" ${JAVA_OPTS:-} \
  -cp "$root/target/test-classes:$root/target/classes:$(cat "$cp")" standin.launcher.Start "$@"
