#!/bin/sh
# Starts a program of the project in a base directory (default ./base, or $AZAHAR_BASE).
#   ./run.sh device | tutor | updater <installed version> | filetoxml
# The base directory is assembled from the build output (target/base): core.jar, apps/, lib/
# are refreshed on every start; the shipped data (config/, icons/, ...) is copied only where
# the base directory lacks it. Extra JVM options come from $JAVA_OPTS, e.g.
#   JAVA_OPTS=-Dorg.selralio.azahar.screenSize=800x480 ./run.sh device
set -e
top=$(cd "$(dirname "$0")" && pwd)
[ -f "$top/target/base/core.jar" ] || (cd "$top" && mvn -B -q -DskipTests package)
base=${AZAHAR_BASE:-$top/base}
mkdir -p "$base"
cp -R -n "$top/target/base/." "$base/"
cp -R "$top/target/base/core.jar" "$top/target/base/lib" "$base/"
[ ! -d "$top/target/base/apps" ] || cp -R "$top/target/base/apps" "$base/"
case "$1" in
  device) main=org.selralio.azahar.core.Core ;;
  tutor) main=org.selralio.azahar.tutor.Tutor ;;
  updater) main=org.selralio.azahar.updater.Updater ;;
  filetoxml) main=org.selralio.azahar.core.config.FileToXML ;;
  *) echo "usage: $0 device|tutor|updater <version>|filetoxml" >&2; exit 2 ;;
esac
shift
cd "$base"
exec java -Djna.library.path=lib $JAVA_OPTS -cp "core.jar:lib/*" $main "$@"
