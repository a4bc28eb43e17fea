#!/bin/sh
# Starts the app the way its host does, under Robolectric: the REST server stand-in comes up (pom.xml),
# the application class is created from the manifest, the launcher activity is launched from its
# intent and goes on to MainActivity; a PNG of each screen is written to target/screens/.
set -e
cd "$(dirname "$0")"
rm -rf target/screens
mvn -B -q test -Dtest=LaunchTest -Dsurefire.failIfNoSpecifiedTests=false
ls -1 "$PWD"/target/screens/*.png
