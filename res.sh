#!/bin/bash
# Runs in generate-sources (exec-maven-plugin), after dependency:build-classpath listed every resolved AAR in target/aars.txt.
# 1) unpacks each AAR to target/aars/<name>/ and copies each AAR's classes.jar (and libs/*.jar) into target/classes, the one folder Maven puts on every class path;
# 2) runs aapt: R.java for the app and for every AAR's package, and target/resources.apk;
# 3) writes target/cp.txt (the compile class path) and com/android/tools/test_config.properties, which Robolectric reads from the class path.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; GEN=$T/generated-sources/r; CFG=$T/classes/com/android/tools
rm -rf "$GEN" "$T/aars"; mkdir -p "$GEN" "$CFG" "$T/aars"
S=(); P=(); A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
for a in $(tr : ' ' < "$T/aars.txt"); do
  d=$T/aars/$(basename "$a" .aar)/; unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d"res ] && S+=(-S "${d}res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
# class path for quick javac checks outside Maven
echo "$T/classes:$(cat "$T/jars.txt")" > "$T/cp.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J "$GEN" -F "$T/resources.apk"
cat > "$CFG/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=me.taldenex.simpleprints
EOT
