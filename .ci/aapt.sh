#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes and
# generates R for the app and every library package with aapt.
set -e
S=""; P=""
mkdir -p target/classes target/generated-sources/r
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes -x 'META-INF/*' && (unzip -q -o $d/classes.jar 'META-INF/*.kotlin_module' -d target/classes 2>/dev/null || true)
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages ${P#:} -F target/resources.ap_
