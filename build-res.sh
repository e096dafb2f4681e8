#!/bin/bash
# Builds the app's Android resources with Debian's aapt (v1) for Maven + Robolectric.
# Input : target/aar-files/{main,test}/<artifactId>.aar (copied by maven-dependency-plugin)
#         target/fw/android-all-*.jar (framework resources: resources.arsc of API 34)
#         src/main/AndroidManifest.xml, src/main/res
# Output: target/aar/<artifactId>/, target/aar-test/<artifactId>/ (unpacked AARs; antrun unzips their classes.jar)
#         target/generated-sources/r/**/R.java (app + every library that has an R.txt)
#         target/resources.ap_ (binary resources for Robolectric), target/R.txt
set -euo pipefail
cd "${1:-.}"
T=target; AAR=$T/aar; RES=$T/res-filtered; GEN=$T/generated-sources/r
FW=$(ls $T/fw/android-all-*.jar | head -1)
rm -rf "$RES" "$GEN" $AAR $T/aar-test; mkdir -p "$RES" "$GEN"
for kind in main test; do
  out=$AAR; [ $kind = test ] && out=$T/aar-test
  for f in $T/aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=$out/$(basename "$f" .aar); mkdir -p "$d"
    unzip -qo "$f" -d "$d"
  done
done
# aapt2-only <macro> resources (material >= 1.7): inline every @macro/NAME reference, drop the definitions
grep -rh '<macro name=' $AAR/*/res/values*/ 2>/dev/null \
  | sed -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([\\"<])|\2\\1|g#' > $T/macros.sed || true
S=(); PKGS=()
for d in $AAR/*/; do
  a=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$a"
    # aapt v1 fixes (these files were compiled for aapt2): <id name=x/> -> <item type="id">;
    # no format= on android: attrs inside styleables; N% dimens only as <item type="dimen">; drop <macro>
    find "$RES/$a" -path '*/values*' -name '*.xml' -exec sed -i -E -f $T/macros.sed \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      -e '/<macro name=/d' {} +
    # non-values xml: inline macros; forward @id references -> @+id (aapt2 allowed them, aapt v1 does not)
    find "$RES/$a" -name '*.xml' ! -path '*/values*' -exec sed -i -E -f $T/macros.sed -e 's#"@id/#"@+id/#g' {} +
    S+=(-S "$RES/$a")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# the committed R.java fixes the app's ids: pin every field with a <public> entry (style fields name styles with dots)
mkdir -p $T/res-public/values
awk '/static final class/ {t=$5} /public static int/ {n=$4; if (t=="style") gsub("_",".",n);
  printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, substr($6,1,10)}' src/main/java/com/brarevex/R.java \
  | { echo '<resources>'; cat; echo '</resources>'; } > $T/res-public/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res-public -S src/main/res "${S[@]}" -A src/main/assets \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" -F $T/resources.ap_ --output-text-symbols $T
# a committed R.java for the app package wins over the generated one (ids then come from res/values/public.xml)
APP=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2 | tr . /)
if [ -f "src/main/java/$APP/R.java" ]; then rm -f "$GEN/$APP/R.java"; fi
echo "build-res: $(find "$GEN" -name R.java | wc -l) R.java, $(stat -c %s $T/resources.ap_) bytes in $T/resources.ap_"
