#!/usr/bin/env bash
# Android build steps Maven has no plugin for here:
#   aars <target>  unpack each AAR's classes.jar into <target>/classes (compile and test class paths)
#   aapt <target>  make R (com.dalnevex.teacher, com.rentalor.lib) and resources.ap_ with Debian's aapt,
#                  and write Robolectric's test_config.properties
set -e
cd "$(dirname "$0")/.."
target=$(realpath -m "$2")
case "$1" in
aars)
  mkdir -p "$target/classes" "$target/aar-jars"
  for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    stamp="$target/aar-jars/$name.done"
    [ -e "$stamp" ] && continue
    (cd "$target/aar-jars" && rm -f classes.jar && jar xf "$aar" classes.jar && \
      if [ -e classes.jar ]; then mv classes.jar "$name.jar"; (cd "$target/classes" && jar xf "$target/aar-jars/$name.jar"); fi)
    touch "$stamp"
  done
  rm -rf "$target/classes/META-INF"
  ;;
aapt)
  gen="$target/generated-sources/r"
  out="$target/android"
  mkdir -p "$gen" "$out" src/main/assets "$target/test-classes/com/android/tools"
  aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
    --extra-packages com.rentalor.lib --auto-add-overlay
  base=$(pwd)
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.dalnevex.teacher
PROPS
  ;;
esac
