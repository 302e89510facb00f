#!/bin/sh
# Links src/main/res with the resources of the unpacked AARs: R.java for every package, and the resource table Robolectric loads.
set -e
main=$1; aars=$2; out=$3
S=""; P=""
for d in "$aars"/*; do
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" $S \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" --extra-packages "${P#:}" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.quavozo.logoDesign\n' "$out/resources.ap_" "$main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
