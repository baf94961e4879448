#!/usr/bin/env bash
# Builds the resource table with aapt2, keeping the ids of the committed R.java, and tells
# Robolectric where the table, the manifest and the assets are.
set -euo pipefail
out=target/android
mkdir -p "$out/assets" target/test-classes/com/android/tools
awk '/static final class/ { type = $5 }
     /static final int/ { split($5, kv, /[=;]/); print "mitevik.com:" type "/" kv[1] " = " kv[2] }' \
    src/main/java/mitevik/com/R.java > "$out/ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/resources.apk" --manifest src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk --stable-ids "$out/ids.txt" "$out/res.zip"
(cd target/aar && jar xf monitor.aar classes.jar)
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$out/assets
EOF
