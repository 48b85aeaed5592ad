#!/usr/bin/env bash
# Called by the build (pom.xml, initialize phase). Maven copies the AARs into target/aar/{main,test};
# this unpacks them, puts their classes (and libs/*.jar) into target/classes or target/test-classes,
# and builds R.java and the resource package with Debian's aapt (v1), which Robolectric reads through
# com/android/tools/test_config.properties.
set -euo pipefail
t=$1 fw=$2
top=$(cd "$(dirname "$0")/.." && pwd)
for kind in main test; do
  classes=$t/classes; [ "$kind" = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for a in "$t"/aar/$kind/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar-unpacked/$kind/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$classes"
    done
  done
done

# Library resources written for aapt2 get the two rewrites that aapt (v1) needs.
res=() pkgs=()
rm -rf "$t/aar-res"
for d in "$t"/aar-unpacked/main/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$n" 2>/dev/null || { mkdir -p "$t/aar-res"; cp -r "$d/res" "$t/aar-res/$n"; }
    find "$t/aar-res/$n" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#android:lStar#android_lStar#g' {} +
    res+=(-S "$t/aar-res/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# android:lStar (API 31) is unknown to the framework that aapt links against: it becomes an app attribute.
mkdir -p "$t/aar-res/lstar/values" "$t/generated-sources/r"
echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$t/aar-res/lstar/values/attrs.xml"
res+=(-S "$t/aar-res/lstar")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

mkdir -p "$t/test-classes/com/android/tools" "$t/tmp"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.rallatra.cane
PROPS
