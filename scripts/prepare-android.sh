#!/usr/bin/env bash
# Runs in generate-sources (see pom.xml): unpacks the library aars, packages the resources with
# Debian's aapt into target/resources.ap_ for Robolectric, and makes the API stand-in's TLS keys.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar-unpacked" "$t/generated-sources/aapt"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/assets"

unpack() { # $1 aar, $2 classes dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar-unpacked/$name
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  return 0
}
for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars-test/*.aar; do unpack "$aar" "$t/test-classes"; done

# aapt1 reads no aapt2-only syntax: rewrite it in the unpacked libraries' resources.
res_dirs=()
packages=()
for dir in "$t"/aar-unpacked/*; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -E -i \
    -e 's#"@id/#"@+id/#g' \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
  res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Material defines <macro> values that aapt1 doesn't know: put each value where it is used.
python3 - "$t/aar-unpacked" <<'EOF'
import pathlib, re, sys
files = list(pathlib.Path(sys.argv[1]).glob("*/res/**/*.xml"))
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for f in files:
    text = f.read_text(encoding="utf-8")
    if "<macro" in text:
        values.update(macro.findall(text))
        f.write_text(macro.sub("", text), encoding="utf-8")
if values:
    use = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for f in files:
        text = f.read_text(encoding="utf-8")
        if "@macro/" in text:
            f.write_text(use.sub(lambda m: values[m.group(1)], text), encoding="utf-8")
EOF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --max-res-version 30 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J "$t/generated-sources/aapt" -F "$t/resources.ap_" \
  --extra-packages "$extra"
# The checked-in R.java stays the app's R.
rm -f "$t/generated-sources/aapt/com/pelrelix/sofor/R.java"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.pelrelix.sofor
EOF

# TLS key of the API stand-in (stubs/api) for the app's host names, and a trust store with it.
keys=$t/stub-keys
if [ ! -f "$keys/truststore.p12" ]; then
  mkdir -p "$keys"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.tasima-api.example -storetype PKCS12 -keystore "$keys/standin.p12" \
    -storepass standin -keypass standin \
    -ext SAN=dns:www.tasima-api.example,dns:www.portal.example,dns:www.panel.example >/dev/null 2>&1
  keytool -exportcert -rfc -alias standin -keystore "$keys/standin.p12" -storepass standin \
    -file "$keys/standin.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$keys/standin.cer" -storetype PKCS12 \
    -keystore "$keys/truststore.p12" -storepass standin >/dev/null 2>&1
fi
