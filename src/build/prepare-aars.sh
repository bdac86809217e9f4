#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied into target/aars, puts their classes on the class
# path, makes their resources readable by Debian's aapt (v1) and runs aapt once for the app and
# all libraries: R classes land in target/generated-sources/aapt, the resource table in
# target/resources.ap_, and Robolectric's config in target/test-classes.
set -euo pipefail
base="$(cd "$(dirname "$0")/../.." && pwd)"
target="$base/target"
unpacked="$target/aar-unpacked"
gen="$target/generated-sources/aapt"
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for aar in "$target"/aars/runtime/*.aar "$target"/aars/test/*.aar; do
  name="$(basename "$aar" .aar)"
  dest="$target/classes"
  if [[ "$aar" == */test/* ]]; then
    [[ -e "$target/aars/runtime/$name.aar" ]] && continue
    dest="$target/test-classes"
  fi
  dir="$unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f "$jar" ]] && unzip -qo "$jar" -d "$dest"
  done
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  if [[ -n "$pkg" && -f "$dir/classes.jar" ]] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$"; then
    packages+=("$pkg")
  fi
  if [[ -d "$dir/res" && "$dest" == "$target/classes" ]]; then
    rm -rf "$dir"/res/*-v3[0-9]*
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.rendatia.android.shopwithmom
PROPS
rm -rf "$target/aars"
