#!/usr/bin/env bash
# Generates R.java for the app, the extra R packages the code imports and each AAR's package,
# and target/resources.ap_ (the binary resources Robolectric loads). Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p "${2:-target}"
exec 9>"${2:-target}/aapt.lock"
flock 9 # one run at a time
framework="${1:-/usr/share/android-framework-res/framework-res.apk}"
target="${2:-target}" # the build directory
out=$target/generated-sources/r
# each AAR (copied by maven-dependency-plugin) is unzipped into target/aar/NAME; its classes go on the class path
unpack() { # files-dir aar-dir classes-dir
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ ! -d "$2/$name" ] || [ "$aar" -nt "$2/$name" ]; then
      rm -rf "$2/$name"; mkdir -p "$2/$name"
      unzip -q -o "$aar" -d "$2/$name"
    fi
    for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$3" 2>/dev/null || [ $? -eq 11 ] # 11: no META-INF to leave out
    done
  done
}
unpack "$target/aar-files" "$target/aar" "$target/classes"
unpack "$target/aar-files" "$target/aar" "$target/aar-classes" # the same classes alone, for scripts/fixpoint.py
unpack "$target/aar-test-files" "$target/aar-test" "$target/test-classes"
mkdir -p "$out"
extra="cn.soldalix.ui:com.chinamobile.mcloud.sdk.backup:com.chinamobile.mcloud.sdk.main:com.chinamobile.mcloud.sdk.family:com.chinamobile.mcloud.sdk.trans:com.chinamobile.mcloud.sdk.common:com.chinamobile.mcloud.community:com.chinamobile.mcloud.sdk.sharegroup"
res=(-S src/main/res)
for dir in "$target"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J "$out" -F "$target/resources.ap_" --extra-packages "$extra"
# Robolectric reads the built manifest and resources through this file on the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f "$target")/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.soldalix.groups
PROPS
