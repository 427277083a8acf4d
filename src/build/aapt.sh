#!/bin/bash
# Run by maven-antrun-plugin in generate-sources, after dependency:copy-dependencies put every AAR
# (transitively, all scopes) into target/aars/. Usage: aapt.sh <target dir>   (cwd = project basedir)
#  1. unzips each AAR; extracts its classes.jar (+ libs/*.jar) into target/classes (seen by javac + surefire)
#  2. runs aapt over src/main/res + every AAR's res -> target/resources.ap_ and R.java for the app and
#     for every library package (target/generated-sources/r)
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.norviria.ggwp
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=(-S src/main/res)   # first -S wins on conflicts: app resources override library resources
pkgs=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not understand aapt2's <id name="x"/> shorthand: rewrite to <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  # an R class is needed for every library whose code references its own R (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra_packages=$(IFS=:; echo "${pkgs[*]}")

cmd=(aapt package -f -m --auto-add-overlay
  -M src/main/AndroidManifest.xml
  "${res_args[@]}"
  -I "$FRAMEWORK"
  --extra-packages "$extra_packages"
  -J "$T/generated-sources/r"
  -F "$T/resources.ap_")
echo "${cmd[*]}"
"${cmd[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=$APP_PACKAGE
PROPS
