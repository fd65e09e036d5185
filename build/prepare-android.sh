#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, makes R with aapt
# and writes Robolectric's test_config.properties. Argument: framework-res.apk to link against.
set -e
T=target
mkdir -p $T/aar $T/classes $T/aapt $T/generated-sources/aapt $T/test-classes/com/android/tools
RES=''
PKGS=''
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../../../$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd $T/classes && jar xf "../../$j"); fi
  done
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
rm -rf $T/classes/META-INF/MANIFEST.MF
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets --extra-packages "${PKGS#:}" -I "$1" \
    -J $T/generated-sources/aapt -F $T/aapt/resources.ap_ > $T/aapt/log 2>&1; then
  cat $T/aapt/log
  exit 1
fi
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.miroren\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/aapt/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
