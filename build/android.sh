#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt over the
# app's resources and the libraries' to write the R classes and the packaged resources Robolectric reads.
set -euo pipefail
base=$1; target=$base/target; aars=$target/aars; framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res"); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    jar=$dir/classes.jar
    [ -f "$aars/$name-relocated.jar" ] && jar=$aars/$name-relocated.jar
    for j in "$jar" "$dir"/libs/*.jar; do
      # exit 11: a jar that holds nothing but META-INF
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; fi
    done
    if [ "$jar" != "$dir/classes.jar" ]; then
      # Built for Java 21 (class version 65) with nothing newer than Java 17 in it: mark it 61 so that
      # javac, kotlinc and the JVM here read it.
      unzip -Z1 "$jar" '*.class' | while read -r class; do
        printf '\x00\x3d' | dd of="$target/classes/$class" bs=1 seek=6 count=2 conv=notrunc status=none
      done
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  "${res_args[@]}" "${assets[@]}" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=ru.telvolin.mtscashback
PROPS
