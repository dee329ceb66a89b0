#!/bin/bash
# android-prep.sh BASEDIR BUILDDIR
# For each AAR that Maven copied to BUILDDIR/aar-files: extract classes.jar, libs/, res/, manifest to BUILDDIR/aar/NAME,
# unpack its classes into BUILDDIR/classes (so they are on the compile and test class paths),
# compile the AIDL files, then run aapt once: R.java for the app and for every AAR's package, and BUILDDIR/resources.ap_ (resources and assets) for Robolectric.
set -euo pipefail
B=$1; T=$2; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=(); pkgs=()
mkdir -p "$T/classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f" classes.jar res AndroidManifest.xml libs)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$T/classes/META-INF/MANIFEST.MF"
# the project's AIDL interfaces -> Java (files that only declare a parcelable generate nothing)
mkdir -p "$T/generated-sources/aidl"
for f in $(grep -rL '^parcelable' "$B/src/main/aidl" --include='*.aidl' 2>/dev/null); do
  aidl --lang=java -I"$B/src/main/aidl" -o"$T/generated-sources/aidl" "$f"
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -A "$B/src/main/assets" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "com.sta.mz:${pkgs[*]}")"
