#!/bin/bash
# Unpacks the aars that Maven copied (classes onto the classpath, res/ and assets/ to aapt),
# compiles the resources with aapt into R classes and a resource apk, and tells Robolectric where they are.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
packages=
for kind in main test; do
    out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
    for aar in "$target/aars/$kind"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ "$kind" = test ] && continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -d "$dir/assets" ] && res+=(-A "$dir/assets")
        if [ -s "$dir/R.txt" ]; then
            packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
# the source tree's own com/rallaren/diac/Manifest.java is kept instead of aapt's
rm -f "$target/generated-sources/r/com/rallaren/diac/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rallaren.diac
PROPS
