#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes R and the resources .ap_ with Debian's aapt, puts the
# AARs' classes where javac and surefire find them, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aar
rm -rf "$aars/x" "$target/assets"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=()
packages=()
for kind in main test; do
  [ -d "$aars/$kind" ] || continue
  while IFS= read -r aar; do
    dir=$aars/x/$kind/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -o -q "$jar" -d "$out"
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done < <(find "$aars/$kind" -name '*.aar' | sort)
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" -A "$target/assets" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=tv.filma24.jbu
PROPS
