#!/usr/bin/env bash
# Build step (run by Maven): unpacks each AAR's classes and makes R with Debian's aapt
# from the app's res and the AARs' res. Args: project dir, build dir.
set -e
base=$1; cd "$2"
rm -rf aar-x; mkdir -p aar-x generated-sources/r classes test-classes/com/android/tools
res=''; pkgs=''
for a in aars/*.aar; do
  n=$(basename "$a" .aar); mkdir -p aar-x/$n; unzip -qo "$a" -d aar-x/$n
  out=classes; case $n in androidx.test*) out=test-classes;; esac
  [ -f aar-x/$n/classes.jar ] && unzip -qo aar-x/$n/classes.jar -d $out
  if [ -n "$(ls aar-x/$n/res 2>/dev/null)" ]; then
    res="$res -S aar-x/$n/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' aar-x/$n/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norvofen.arpayoerjp\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
