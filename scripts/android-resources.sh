#!/usr/bin/env bash
# Unpacks the library AARs onto the class paths and has aapt generate R for the app and its libraries.
# Usage: scripts/android-resources.sh AAR_DIR FRAMEWORK_RES_APK (run from the project root by Maven)
set -euo pipefail
aar_dir=$1
framework_res=$2

unpack() { # unpack AAR_FOLDER CLASSES_FOLDER
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        out="$1/unpacked/$(basename "$aar" .aar)"
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}

mkdir -p target/classes target/test-classes target/generated-sources/r
unpack "$aar_dir/main" target/classes
unpack "$aar_dir/test" target/test-classes

res=(); packages=()
for lib in "$aar_dir"/main/unpacked/*; do
    if [ -d "$lib/res" ]; then
        # aapt 1 does not know AAPT2's <id name="x"/> shorthand.
        find "$lib/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's|<id name="([^"]+)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$lib/res")
    fi
    if [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res[@]}" -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
