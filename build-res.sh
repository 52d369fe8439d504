#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AndroidX AARs that Maven copied to target/aars, puts their
# classes in target/classes, compiles their resources and the app's with Debian's aapt (v1) into target/app.ap_,
# compiles each library's R, tells Robolectric where the resources are, and makes the stand-in's TLS key.
set -e
T=$PWD/target
rm -rf "$T/aar" "$T/r"; mkdir -p "$T/aar" "$T/r" "$T/classes/com/android/tools"
res=(-S src/main/res); packages=()
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  [ -d "$d/res" ] || continue
  # aapt v1 knows no short <id name="x"/> tag
  sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' "$d"/res/values/values.xml 2>/dev/null || true
  res+=(-S "$d/res"); packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$T/android-14.jar" -J "$T/r" -F "$T/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the committed R files of the app and of androidx.fragment are the ones compiled
rm "$T/r/com/obratec/app/R.java" "$T/r/androidx/fragment/R.java"
javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.obratec.app\n' \
  "$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"
[ -f "$T/stub.p12" ] || keytool -genkeypair -keystore "$T/stub.p12" -storepass stubpass -alias api -keyalg RSA \
  -dname CN=api.teabook.example -ext SAN=dns:api.teabook.example -validity 3650 2>/dev/null
