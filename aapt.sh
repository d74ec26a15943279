#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks each AAR that Maven copied, puts its classes on the
# class path, and runs Debian's aapt over the app's and the AARs' resources: R.java and the resource apk.
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 testclasses=$5
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$classes" "$gen" "$testclasses/com/android/tools"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$apk"
cat > "$testclasses/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.nordano.cardata
EOT
