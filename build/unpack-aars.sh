#!/bin/bash
# Unpacks each AAR in $1/aar-files whole into $1/aars/<name>/ and its classes.jar and libs/*.jar
# into $1/classes; rewrites the resource spellings that aapt v1 rejects.
set -e
target="$1"
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+name="(android:[^"]*)"#<attr name="\1"#g'
    fi
done
