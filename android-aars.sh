#!/usr/bin/env bash
# Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin copied to
# <target>/aars: their classes go into <target>/classes (on the compile and test class paths), and
# aapt makes R for the module's package and each AAR's package from their manifests and res/.
# Usage: android-aars.sh <target dir>; run from the module's folder.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -f src/main/AndroidManifest.xml ] || exit 0
[ -d src/main/res ] && res_args=(-S src/main/res "${res_args[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
# Tests get the same resources with src/test/res over them.
if [ -d src/test/res ]; then
    aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/test/res "${res_args[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -F "$target/test-resources.ap_"
fi
