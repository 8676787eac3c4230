#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the class paths (Maven puts no AAR on one) and has
# Debian's aapt generate R for the app and for each library that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
unpack() { # aar, folder, classes folder
    unzip -qo "$1" -d "$2"
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$3" -x 'META-INF/*'
    done
    return 0
}
for aar in "$t"/aar/*.aar; do
    dir="$t/aars/$(basename "$aar" .aar)"
    unpack "$aar" "$dir" "$t/classes"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$t"/test-aar/*.aar; do
    [ -f "$t/aar/$(basename "$aar")" ] && continue
    unpack "$aar" "$t/aars/test-$(basename "$aar" .aar)" "$t/test-classes"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
