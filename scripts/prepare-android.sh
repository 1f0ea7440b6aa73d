#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the classpath
# (target/classes; test-only ones on target/test-classes) and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
B=$PWD
T=$(realpath -m "${1:-target}")
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
args=()
pkgs=""
for aar in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && (cd $T/classes && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null)
    done
    [ -d "$d/res" ] && args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs${pkgs:+:}$pkg"
done
# test-only AARs (androidx.test): their classes only, on the test class path
for aar in $T/aar-test-files/*.aar; do
    [ -f "$T/aar-files/$(basename "$aar")" ] && continue
    (cd $T/test-classes && unzip -qo "$aar" classes.jar && unzip -qo classes.jar -x 'META-INF/*' 2>/dev/null; rm -f classes.jar)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.alderen
PROPS
