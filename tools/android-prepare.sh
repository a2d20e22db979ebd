#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources (see pom.xml). Needs: aapt, android-framework-res, unzip.
#  1. unzips every AAR listed in $BUILD_DIR/aar/{main,test}.txt (written by dependency:build-classpath)
#     into $BUILD_DIR/aar/{main,test}/<name>/
#  2. copies the classes of each AAR's classes.jar and libs/*.jar into $CLASSES_DIR (compile-scope
#     AARs: seen by javac and by surefire) or $TEST_CLASSES_DIR (runtime- and test-scope AARs, e.g.
#     androidx.tracing via activity, androidx.test:monitor and espresso-idling-resource via Robolectric)
#  3. runs aapt v1 against the API 29 framework-res.apk: R.java for $APP_PACKAGE and for every AAR
#     package that has resources (--extra-packages) into $BUILD_DIR/generated-sources/r, and the
#     binary resource package $BUILD_DIR/resources.ap_ (with $APP_ASSETS) that Robolectric loads
set -euo pipefail
: "${APP_PACKAGE:?}" "${MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
bash "$(dirname "$0")/setup-android-tools.sh"
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unpack_aars LIST_FILE DEST_DIR CLASSES_OUT -> prints the unpacked dirs in list order
unpack_aars() {
  local list=$1 dest=$2 classes=$3 f d
  rm -rf "$dest"; mkdir -p "$dest" "$classes"
  [ -s "$list" ] || return 0
  tr ':' '\n' < "$list" | while IFS= read -r f || [ -n "$f" ]; do
    [ -n "$f" ] || continue
    d="$dest/$(basename "$f" .aar)"
    # the old support library is there for its classes only (graphview calls it); its res/ would
    # define again the attrs that androidx.core defines
    case "$(basename "$f")" in
      support-*) unzip -q -o "$f" 'classes.jar' -d "$d" 2>/dev/null || true ;;
      *) unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true ;;
    esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null
    done
    echo "$d"
  done
}

# aapt v1 rejects two aapt2-era forms that newer AARs use in res/values*/*.xml; rewrite the
# extracted copies (never the files in ~/.m2):
#   <id name="x"/>                       -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
#   <attr format="float" name="android:alpha"/> in a declare-styleable -> <attr name="android:alpha"/>
#                                           (constraintlayout 2.x: "Attribute ... has already been defined")
#   ="@id/x" in res/layout*/ -> ="@+id/x"   (material 1.4 refers to ids defined further down the file)
fix_res_for_aapt1() {
  local d
  for d in "$@"; do
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  done
}

mapfile -t main_dirs < <(unpack_aars "$BUILD_DIR/aar/main.txt" "$BUILD_DIR/aar/main" "$CLASSES_DIR")
n_main=$(tr ':' '\n' < "$BUILD_DIR/aar/main.txt" | grep -c . || true)
[ "${#main_dirs[@]}" -eq "$n_main" ] || { echo "unpacked ${#main_dirs[@]} of $n_main AARs" >&2; exit 1; }
fix_res_for_aapt1 "${main_dirs[@]}"
n_test=$(unpack_aars "$BUILD_DIR/aar/test.txt" "$BUILD_DIR/aar/test" "$TEST_CLASSES_DIR" | grep -c . || true)
echo "AARs: $n_main compile-scope -> $CLASSES_DIR, $n_test runtime/test-scope -> $TEST_CLASSES_DIR"

# aapt: earlier -S wins, so app res first, then AARs in Maven order (dependents before dependencies)
res_args=()
[ -d "$APP_RES" ] && res_args+=(-S "$APP_RES")
pkgs=()
for d in "${main_dirs[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res_args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

gen="$BUILD_DIR/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
echo "aapt: ${#pkgs[@]} AAR packages with resources: $extra"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" ${APP_ASSETS:+-A "$APP_ASSETS"} \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$BUILD_DIR/resources.ap_"
# the tracked src/main/java/androidx/cardview/R.java is left out by the pom's excludes, which match the
# same relative path in every source root: the generated one moves out of that path (javac takes a
# file given to it whatever its folder)
mkdir -p "$gen/androidx/cardview/aapt"
mv "$gen/androidx/cardview/R.java" "$gen/androidx/cardview/aapt/R.java"
