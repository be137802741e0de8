#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven resolves the support and
# other libraries as AARs but puts no AAR on a class path. This unzips every AAR named in the class
# path files, puts its classes in target/classes (test-only AARs in target/test-classes), then runs
# Debian's aapt once to make R for the app and each library package, and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
OUT=$T/aar
GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
RES=()
ASSETS=()
PKGS=()
n=0
unpack() { # aar, classes folder, 1 to collect its resources
    n=$((n + 1))
    local d=$OUT/$n-$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ "$3" = 1 ]; then
        [ -d "$d/res" ] && RES+=(-S "$d/res")
        [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
        local p
        p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && PKGS+=("$p")
    fi
    return 0
}
main=$(tr ':' '\n' < "$T/classpath-main.txt" | grep '\.aar$' || true)
for f in $main; do unpack "$f" "$T/classes" 1; done
for f in $(tr ':' '\n' < "$T/classpath-test.txt" | grep '\.aar$' || true); do
    grep -qxF "$f" <<< "$main" || unpack "$f" "$T/test-classes" 0
done
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$extra" \
    -J "$GEN" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
