#!/usr/bin/env bash
# Starts the program from the bundles built by `mvn install` (product/target/plugins): writes a
# config.ini for them and launches an Eclipse application with a workspace folder.
#   ./run.sh [application-id] [workspace]
# application-id: de.dordavan.editor.application (default; the editor stand-in that starts the
# server) or de.dordavan.server.application (the server's own application, which ends at once).
# EXTRA_BUNDLES may name further bundle jars (the tests use it for their own bundle).
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
app=${1:-de.dordavan.editor.application}
workspace=$(mkdir -p "${2:-$HOME/dordavan-workspace}" && cd "${2:-$HOME/dordavan-workspace}" && pwd)
plugins=$top/product/target/plugins
config=$workspace/.configuration
mkdir -p "$config"

bundles=""
for jar in "$plugins"/*.jar ${EXTRA_BUNDLES:-}; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-[0-9]*) continue ;;
		org.eclipse.equinox.common-[0-9]*|org.apache.felix.scr-[0-9]*|org.eclipse.equinox.event-[0-9]*) start="@2:start" ;;
		org.eclipse.core.runtime-[0-9]*) start="@start" ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$(cd "$(dirname "$jar")" && pwd)/$name$start"
done

cat > "$config/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
INI

exec java -jar "$plugins"/org.eclipse.osgi-[0-9]*.jar -configuration "$config" -data "$workspace" -clean -consoleLog -nosplash
