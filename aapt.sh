#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar (their classes into target/classes,
# their res/ for aapt), then has aapt make R.java for the app and the AARs and the resource
# package that Robolectric loads (target/resources.ap_).
set -e
T=target
mkdir -p $T/classes $T/generated-sources/aapt
RES="" PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt 1 knows neither <id name=".."/> nor a format on an android: attr.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr[^>]*name="android:[^"]*"[^>]*\) format="[^"]*"/\1/g' \
      -e 's/\(<attr[^>]*\) format="[^"]*"\([^>]*name="android:[^"]*"\)/\1\2/g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
