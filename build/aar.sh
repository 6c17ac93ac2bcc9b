#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aar: their classes go into TARGET/classes,
# their res dirs are merged by aapt with src/main/res into the R classes and TARGET/resources.ap_.
# Also writes Robolectric's test_config.properties. Usage: aar.sh TARGET FRAMEWORK_RES_APK
set -eu
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/test-config/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || true
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
# AARs that only the tests use (Robolectric's androidx.test ones): classes onto the test class path
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
    [ -f "$target/aar/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$target/test.jar" && unzip -q -o "$target/test.jar" -d "$target/test-classes" -x 'META-INF/*' || true
done
rm -f "$target/test.jar"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS
