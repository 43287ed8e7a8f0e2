#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR that Maven fetched, puts its
# classes on the class path (target/classes), links all resources with Debian's aapt into R.java
# and a resources apk, and writes the test_config.properties through which Robolectric reads them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/android" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # The old support library (material-dialogs needs its classes) clashes with androidx's
  # resources of the same names; its R is made from androidx's resources instead.
  case $pkg in android.support.*|android.arch.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}:com.obtazo.commonandroid:com.pierfrancescosoffritti.youtubeplayer")
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/android/resources.apk"
mkdir -p "$t/android/merged-res"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$t/android/merged-res
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/android/resources.apk
android_custom_package=com.obtazo.consolidator
PROPS
