#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the unpacked AARs on the class path, compiles
# the protobuf schemas, makes the bundled channel list and character table, and has Debian's aapt
# make R and the resource apk that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
app="$root/src/main"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/proto" "$app/assets"

res_args=(-S "$app/res")
pkgs="com.ralredor.newlive:com.ralredor.tvcore:com.ralrebex.sdk"
for f in "$t"/aar/*.aar; do
    aar="${f%.aar}"
    [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$t/aar-classes"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar-classes"; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
done

cp -r "$t/aar-classes/." "$t/classes/"

if ls "$root"/src/main/proto/*.proto >/dev/null 2>&1; then
    protoc -I "$root/src/main/proto" --java_out="$t/generated-sources/proto" "$root"/src/main/proto/*.proto
fi

# The bundled channel list (assets/channels): the stand-in's sample list, as the binary protobuf
# the app parses.
rm -rf "$t/merged-assets" && cp -r "$app/assets" "$t/merged-assets"
protoc -I "$root/src/main/proto" --encode=tvcore.Response ChannelGroup.proto \
    < "$root/stubs/backend/data/channels.textproto" > "$t/merged-assets/channels"
# The traditional→simplified pairs (assets/ts.tab) from Debian's OpenCC data: each one-character
# source of TSCharacters with its first target, pair after pair with no separator.
opencc_dict -i /usr/share/opencc/TSCharacters.ocd2 -o "$t/TSCharacters.txt" -f ocd2 -t text
python3 -c 'import sys
for line in open(sys.argv[1], encoding="utf-8"):
    source, targets = line.rstrip("\n").split("\t")
    target = targets.split(" ")[0]
    if len(source) == 1 and len(target) == 1 and max(source + target) < "\uffff":
        sys.stdout.write(source + target)' "$t/TSCharacters.txt" > "$t/merged-assets/ts.tab"

aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${res_args[@]}" -A "$t/merged-assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$pkgs"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$app/AndroidManifest.xml
android_merged_assets=$t/merged-assets
android_custom_package=com.belviza.tvlive2.beta
PROPS
