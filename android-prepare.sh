#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   android-prepare.sh <project.basedir> <project.build.directory>
# Unpacks the dependency AARs (copied by maven-dependency-plugin to <build>/aar-files) into the
# class path, and runs aapt once to write both R.java (app, graffiti and every AAR package) and
# the resource APK that Robolectric reads.
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARFILES="$OUT/aar-files"; AARS="$OUT/aars"; CLASSES="$OUT/classes"
GEN="$OUT/generated-sources/r"; APKDIR="$OUT/android"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$AARS" "$GEN" "$APKDIR"
mkdir -p "$AARS" "$CLASSES" "$GEN" "$APKDIR"
res_args=(-S "$BASE/src/main/res")
pkgs=(cn.hzw.graffiti)
for aar in "$AARFILES"/*.aar; do
  [ -e "$aar" ] || continue
  d="$AARS/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$CLASSES"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# Robolectric's own test-scope AARs: code only, into target/test-classes
TESTCLASSES="$OUT/test-classes"; mkdir -p "$TESTCLASSES"
for aar in "$OUT/aar-files-test"/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$AARFILES/$(basename "$aar")" ] && continue
  t=$(mktemp -d)
  unzip -qo "$aar" -d "$t"
  [ -f "$t/classes.jar" ] && unzip -qo "$t/classes.jar" -d "$TESTCLASSES"
  rm -rf "$t"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APKDIR/resources.ap_"
