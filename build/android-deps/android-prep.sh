#!/usr/bin/env bash
# Android side of the Maven build: run by exec-maven-plugin (process-resources) in build/android-deps,
# argument: the project root (holding src/main/{AndroidManifest.xml,res,assets,java}).
#  1. explode the AARs that maven-dependency-plugin copied to target/aars
#     (classes.jar + libs/*.jar -> target/classes, i.e. into this module's jar)
#  2. aapt (v1): compile own res + AAR res into target/android/resources.ap_, R.java for every AAR package,
#     own ids pinned by a public.xml generated from the committed src/main/java/io/voodoo/adn/R.java
#  3. javac the AAR packages' R.java into target/classes (the generated io.voodoo.adn R is only compared)
#  4. write com/android/tools/test_config.properties for Robolectric into target/classes
set -euo pipefail
T=$(pwd)/target
BASE=$(cd "${1:?project root}" && pwd)
PKG=io.voodoo.adn
COMMITTED_R=$BASE/src/main/java/${PKG//.//}/R.java
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$T/android
rm -rf "$T/aar-x" "$OUT"
mkdir -p "$T/aar-x" "$OUT/gen" "$OUT/res" "$T/classes/com/android/tools"

# 1. explode AARs
RES_ARGS=() ; EXTRA_PKGS=()
for aar in "$T/aars"/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qq -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -qq -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    # aapt1 (Android 10) vs. AARs built by AGP/aapt2: <id name=.../> tags, framework attrs
    # re-declared with a format inside a styleable, and android:lStar (API 31, not in the API 29
    # framework-res.apk; an alias field is added to the generated R below)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && EXTRA_PKGS+=("$p")
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class" "$T"/classes/META-INF/*.{SF,RSA,DSA}

# 2. own res + public.xml derived from the committed R.java ("class <type>" then "<name> = <id>";
#    ids written in decimal or hex): ids() prints type/name=0x7f...... for each own-package id of an R.java
ids() {
  awk '/static final class [a-z]+/ { match($0, /class [a-z]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
       /static final int [A-Za-z0-9_]+ *= *(0x7f[0-9a-fA-F]+|21[0-9]+);/ && t != "" {
         match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4)
         match($0, /= *[0-9a-fA-Fx]+;/); v = substr($0, RSTART + 1, RLENGTH - 2); gsub(/ /, "", v)
         print t "/" n "=" (v ~ /^0x/ ? tolower(v) : sprintf("0x%08x", v + 0)) }' "$1" | sort
}
cp -r "$BASE/src/main/res/." "$OUT/res/"
mkdir -p "$OUT/res/values"
ids "$COMMITTED_R" > "$OUT/committed-ids.txt"
[ -s "$OUT/committed-ids.txt" ] || { echo "android-prep: no ids read from $COMMITTED_R" >&2; exit 1; }
awk -F'[/=]' 'BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
     { name = $2; if ($1 == "style") gsub(/_/, ".", name)
       if ($1 == "id") printf "  <item type=\"id\" name=\"%s\" />\n", name
       printf "  <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", $1, name, $3 }
     END { print "</resources>" }' "$OUT/committed-ids.txt" > "$OUT/res/values/zz_public.xml"

ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$OUT/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --custom-package "$PKG" --extra-packages "$EXTRA" \
  -J "$OUT/gen" -F "$OUT/resources.ap_"

# 3. the committed R must agree with aapt's ids; then drop aapt's copy and compile the AAR packages' R
GEN_R=$OUT/gen/${PKG//.//}/R.java
ids "$GEN_R" > "$OUT/aapt-ids.txt"
if ! comm -23 "$OUT/committed-ids.txt" "$OUT/aapt-ids.txt" | (! grep .); then
  echo "android-prep: committed R.java ids differ from aapt's (see $OUT/*-ids.txt)" >&2; exit 1
fi
rm "$GEN_R"
find "$OUT/gen" -name R.java > "$OUT/r-sources.txt"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app-namespace lStar index
xargs sed -i 's#^\([[:space:]]*public static \(final \)\{0,1\}int \)ColorStateListItem_lStar\([[:space:]]*=[[:space:]]*[0-9]*;\)#&\n\1ColorStateListItem_android_lStar\3#' < "$OUT/r-sources.txt"
grep -q ColorStateListItem_android_lStar "$OUT/gen/androidx/core/R.java" || { echo "android-prep: lStar alias not added" >&2; exit 1; }
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$OUT/r-sources.txt" > "$OUT/javac-r.log" 2>&1 || { cat "$OUT/javac-r.log" >&2; exit 1; }

# 4. Robolectric "build system API" config (read from the test classpath)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$OUT/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-prep: ${#EXTRA_PKGS[@]} AAR packages, $(wc -l < "$OUT/r-sources.txt") R classes, apk $(stat -c %s "$OUT/resources.ap_") bytes"
