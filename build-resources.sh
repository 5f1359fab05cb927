#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar (classes into
# target/classes) and target/test-aar (classes into target/test-classes), then links the app's,
# Capacitor's and the AARs' resources, with the app's and Capacitor's assets, with Debian's aapt into
# target/resources.ap_ and one R class per package in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
out=$top/target
cap=$top/node_modules/@capacitor/android/capacitor/src/main
rm -rf "$out/aar-x" "$out/generated-sources/r" "$out/assets"
mkdir -p "$out/aar-x" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/assets"

res=(-S "$top/src/main/res" -S "$cap/res")
packages=com.getcapacitor.android
unpack() { # aar, where its classes go; prints the folder it is unpacked in
  local dir=$out/aar-x/$(basename "$1" .aar) jar
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
  done
  echo "$dir"
}
for aar in "$out"/aar/*.aar; do
  dir=$(unpack "$aar" "$out/classes")
  if [ -d "$dir/res" ]; then
    # aapt v1 takes ids declared as <item type="id">, not as <id>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
done
for aar in "$out"/test-aar/*.aar; do unpack "$aar" "$out/test-classes" >/dev/null; done

cp -r "$cap/assets/." "$top/src/main/assets/." "$out/assets/"
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" \
  --extra-packages "$packages" \
  -A "$out/assets" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
# These two R classes are kept by hand in src/main/java.
rm "$out/generated-sources/r/com/dorlatro/weather/R.java" "$out/generated-sources/r/androidx/viewpager/R.java"
