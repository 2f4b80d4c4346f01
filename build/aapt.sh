#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aar/.
# - unpacks each AAR into target/aar-unpacked/<name>/;
# - puts each AAR's classes.jar (and libs/*.jar) on the class path by unpacking it into target/classes;
# - copies each AAR's res/ with the three rewrites Debian's aapt needs (older aapt than the AARs were built for);
# - one aapt run makes R.java for the app and every library package, and the resources apk;
# - writes com/android/tools/test_config.properties so that Robolectric loads that apk (binary resources mode).
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
aar=$target/aar
unpacked=$target/aar-unpacked
res=$target/aar-res
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
rm -rf "$res" "$unpacked"
mkdir -p "$unpacked"
packages=()
resdirs=()
for file in "$aar"/*.aar; do
  name=$(basename "$file" .aar)
  dir=$unpacked/$name/
  unzip -qo "$file" -d "$dir"
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mkdir -p "$res/$name"
    cp -r "$dir/res" "$res/$name/"
    find "$res/$name/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$res/$name/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$res/$name/res")
  fi
done

appres=()
if [ -d src/main/res ]; then appres=(-S src/main/res); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${appres[@]}" "${resdirs[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$target")/resources.ap_
android_custom_package=com.gallerel.xiyijiang
EOF
