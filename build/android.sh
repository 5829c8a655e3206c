#!/usr/bin/env bash
# Android build steps that plain Maven has no plugin for, run in generate-sources:
# unpacks the aar dependencies (copied to target/aars by maven-dependency-plugin) into class
# folders, then runs Debian's aapt over the app's and the aars' resources to make the R sources,
# the resources apk and the config Robolectric reads to find them.
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/android" \
  "$t/generated-test-resources/com/android/tools"

# unpack AAR into DIR; prints its folder
unpack() {
  local dir=$t/aar/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/main/*.aar; do
  unpack "$aar" "$t/classes"
  dir=$t/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 does not know the newer <id/> form nor format= on redeclared android: attrs
    find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
find "$t/classes" "$t/test-classes" -name module-info.class -delete
rm -rf "$t/classes/META-INF/versions" "$t/test-classes/META-INF/versions"

# R classes only for the aar packages whose code reads its R
used=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$[a-z]+' "$t/classes" 2>/dev/null | sed 's/\/R\$.*//; s/\//./g' | sort -u)
extra=app.binding:com.dorratro.network_module:com.xinlan.imageeditlibrary
for pkg in "${packages[@]}"; do
  grep -qx "$pkg" <<<"$used" && extra=$extra:$pkg
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$t/generated-sources/r" -F "$t/android/resources.ap_" --extra-packages "$extra"

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=com.dorratro.caricature
CONF
