#!/bin/bash
# Builds R (for the app and every AAR package) and the resource package with Debian's aapt.
# $1 project root, $2 unpacked AARs, $3 the app module's target folder.
set -e
root="$1"; aars="$2"; target="$3"
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/assets"
args=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" -A "$target/assets" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
