#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX/Material AARs that Maven copied into
# target/aar, puts their classes where kotlinc, javac and surefire see them, and packages the
# app's resources with every AAR's res/ through Debian's aapt, with the ids of R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  # androidx.test:monitor is needed by Robolectric only: it goes on the test class path.
  out="$T/classes"; [[ $name == monitor-* ]] && out="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# aapt2-only syntax that aapt1 rejects: <id name=.../> in values, format= re-declared on
# android: attrs, and forward @id/ references in layouts.
find "$T"/aar-x/*/res -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
  -e 's#<id name=\("[^"]*"\)\s*/>#<item type="id" name=\1/>#g' -e 's#format="[^"]*" \(name="android:[^"]*"\)#\1#g'
find "$T"/aar-x/*/res -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FRAMEWORK" \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"

# aapt1 must have attr at type 0x01, and R.java has anim there: swap the two types back.
java scripts/SwapResourceTypes.java "$T/resources.ap_" 0x01 0x02
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 sed -i \
  -e 's/0x7f01\([0-9a-f]\{4\}\)/0x7fXX\1/g' -e 's/0x7f02\([0-9a-f]\{4\}\)/0x7f01\1/g' -e 's/0x7fXX/0x7f02/g'

# Robolectric finds the resource table and the manifest through this file.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.epta
EOF
