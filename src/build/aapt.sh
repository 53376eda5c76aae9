#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, test-scope ones
# into target/test-classes), then makes R and the resource apk with Debian's aapt and tells
# Robolectric where they are.
set -euo pipefail
t=target
res=() pkgs=()
for aar in "$t"/aar/*/*.aar; do
  x="$t/aar-x/$(basename "$aar" .aar)"
  rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  [[ $aar == */test/* ]] && out="$t/test-classes" || out="$t/classes"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  if [ -d "$x/res" ] && [[ $aar != */test/* ]]; then
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.prisario.sottokothon
PROPS
