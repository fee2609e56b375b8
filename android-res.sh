#!/usr/bin/env bash
# android-res.sh BASEDIR BUILDDIR EXTRA_PACKAGES SKIP_RES_GLOBS MAIN_AAR_LIST TEST_AAR_LIST
# Run by exec-maven-plugin in generate-sources. The two lists are files of ':'-separated AAR paths
# written by maven-dependency-plugin:build-classpath. The script
#  1. unzips each AAR into BUILDDIR/aar/ and its classes.jar (+ libs/*.jar) into BUILDDIR/classes
#     (AARs of the test list: BUILDDIR/test-classes),
#  2. runs aapt on src/main/res + each AAR's res/ (except AARs whose path matches SKIP_RES_GLOBS):
#     R.java for the manifest package, EXTRA_PACKAGES and each AAR's package -> BUILDDIR/generated-sources/r;
#     resources + src/main/assets + AAR assets -> BUILDDIR/resources.ap_,
#  3. writes com/android/tools/test_config.properties, which Robolectric reads, into test-classes.
set -euo pipefail
base=$1 out=$2 pkgs=$3
read -ra skip <<< "$4"
AAPT=${AAPT:-aapt} JAR=${JAR:-jar}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
unz() {  # unz ZIP DIR: unzip if installed, else the JDK's jar tool (slower)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

manifest=$base/src/main/AndroidManifest.xml
res=(-S "$base/src/main/res") assets=() n=0
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$out/aar"
for scope in main test; do
  if [ "$scope" = main ]; then list=$5 dest=$out/classes; else list=$6 dest=$out/test-classes; fi
  aars=(); if [ -s "$list" ]; then IFS=: read -ra aars < "$list" || true; fi  # no final newline
  for aar in "${aars[@]}"; do
    n=$((n + 1)) dir=$out/aar/$n-$(basename "$aar" .aar)
    unz "$aar" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$dest"; fi
    done
    if [ -s "$dir/R.txt" ]; then pkgs+=":$(package_of "$dir/AndroidManifest.xml")"; fi
    if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
    [ -d "$dir/res" ] || continue
    # aapt 1 knows <item type="id" name=".."/> but not the newer <id name=".."/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' {} +
    keep=1; for g in "${skip[@]}"; do if [[ $aar == $g ]]; then keep=; fi; done
    if [ -n "$keep" ]; then res+=(-S "$dir/res"); fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=(); if [ -n "${pkgs#:}" ]; then extra=(--extra-packages "${pkgs#:}"); fi
# the first -S wins (app over libraries); --auto-add-overlay lets the AAR dirs add new resources
"$AAPT" package -f -m --auto-add-overlay -M "$manifest" -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  -J "$gen" -F "$out/resources.ap_" "${extra[@]}"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(package_of "$manifest")
PROPS
