#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar (their classes into $1/classes, their res/ beside),
# then links the app's manifest, res/ and assets/ with theirs through Debian's aapt: the generated R classes go to
# $1/generated-sources/r, the resource package to $1/resources.ap_, which Robolectric loads (test_config.properties).
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r"
res_args=()
packages=com.synolin.utilities
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" classes.jar res AndroidManifest.xml)
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.soldavia.chat
PROPS
