#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside) and makes R with aapt
# (Debian's aapt 1 against its framework-res.apk; Robolectric 4.18.1 runs the result on SDK 35).
set -euo pipefail
cd "$(dirname "$0")"
t=target; rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
S=() P=()
for f in $t/deps/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar/$n; mkdir -p $d; unzip -q -o "$f" -d $d
  dest=$t/classes; case "$n" in monitor-*|espresso-*|core-1.*test*|junit-*) dest=$t/test-classes;; esac
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || true
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
# com.cvent.analytics: the maker's library whose R view/StyledSearchView reads the search view's ids through
P+=(com.cvent.analytics)
extra=$(IFS=:; echo "${P[*]}")
# the bundled app database (assets/databases/tumbleweed.sqlite3) that DatabaseHelper copies on first use
rm -rf $t/assets; mkdir -p $t/assets/databases
python3 -c 'import sqlite3, sys; db = sqlite3.connect(sys.argv[2]); db.executescript(open(sys.argv[1]).read()); db.close()' \
  src/main/schema/tumbleweed.sql $t/assets/databases/tumbleweed.sqlite3
aapt package -f -m --auto-add-overlay --custom-package com.pelnenix.bearing -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ ${extra:+--extra-packages $extra}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pelnenix.bearing\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
