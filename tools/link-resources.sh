#!/usr/bin/env bash
# Links the app's resources with the AARs' resources using Debian's aapt2 against framework-res (API 29).
#   $1 = the libs target dir (aar/<name>/res; their compiled resources are kept in flat/), $2 = the app target dir,
#   $3 = the project root.
# Writes $2/app.apk (resources + manifest), R.java for every AAR package into $2/generated-sources/r, and Robolectric's
# com/android/tools/test_config.properties. The ids of the committed R classes are pinned through --stable-ids.
set -euo pipefail
libs=$1 out=$2 root=$3
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aapt && rm -rf "$work" "$out/generated-sources/r" && mkdir -p "$work/flat" "$out/generated-sources/r"

packages=() overlays=()
for d in "$libs"/aar/*/; do
  [ -d "$d/res" ] || continue
  name=$(basename "$d")
  overlays+=(-R "$libs/flat/$name.zip")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -f "$libs/flat/$name.zip" ] && continue
  mkdir -p "$libs/flat"
  # androidx.core 1.16 uses android:lStar (API 31), which framework-res 29 lacks.
  { grep -rlZ 'android:lStar' "$d/res" || true; } | xargs -0 -r sed -i -e 's/ *android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"[^>]*\/>/d'
  aapt2 compile --dir "$d/res" -o "$libs/flat/$name.zip"
done
aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"

# Pin the ids of the committed R classes: "<package>:<type>/<name> = 0x7f......".
for r in $(find "$root/src/main/java" -name R.java); do
  awk '/class [a-z]+ *\{/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
       type != "styleable" && match($0, /[A-Za-z0-9_]+ = (0x[0-9a-fA-F]+|[0-9]+);/) {
         split(substr($0, RSTART, RLENGTH), kv, / = |;/); name = kv[1]
         if (type == "style") gsub(/_/, ".", name)
         print type, name, kv[2] }' "$r"
done | while read -r type name id; do printf "com.evlenia.niannian.app:%s/%s = 0x%08x\n" "$type" "$name" "$id"; done \
  | sort -u > "$work/stable-ids.txt"

aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  "${overlays[@]}" -R "$work/flat/app.zip" --auto-add-overlay --no-version-vectors --warn-manifest-validation \
  --min-sdk-version 26 --target-sdk-version 35 --version-code 1151 --version-name 1.9.0 \
  --stable-ids "$work/stable-ids.txt" --java "$work/java" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$out/app.apk"

# The app's own R classes are committed: keep only the AARs' ones.
(cd "$work/java" && rm -rf com/evlenia androidx/viewpager && cp -r . "$out/generated-sources/r/")

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.evlenia.niannian.app
PROPS
