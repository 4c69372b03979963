#!/usr/bin/env bash
# Build step (process-classes): packs the plugin part's classes (spider/) into the plugin jar
# that the app copies from its assets at start (assets/plugin/plugin.jar, Jar-VersionCode as in
# assets/plugin/version.json), into the merged assets that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
out="$t/merged-assets/plugin"
mkdir -p "$out" "$t/plugin"
version=$(sed -n 's/.*"versionCode" *: *\([0-9]*\).*/\1/p' "$root/src/main/assets/plugin/version.json")
printf 'Jar-VersionCode: %s\n' "$version" > "$t/plugin/MANIFEST.MF"
cd "$t/classes"
classes=()
while IFS= read -r src; do
    base=${src%.java}
    for c in "$base.class" "$base"\$*.class; do
        [ -f "$c" ] && classes+=("$c")
    done
done < <(cd "$root/spider/src/main/java" && find . -name '*.java' | sed 's|^\./||')
jar cfm "$out/plugin.jar" "$t/plugin/MANIFEST.MF" "${classes[@]}"

# The app reads its assets from the resource apk: add the jar there too.
mkdir -p "$t/plugin/apk/assets/plugin"
cp "$out/plugin.jar" "$t/plugin/apk/assets/plugin/plugin.jar"
(cd "$t/plugin/apk" && jar uf "$t/resources.ap_" assets/plugin/plugin.jar)
