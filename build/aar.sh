#!/bin/bash
# Unpacks the AARs (classes into target/classes, res for aapt), makes R and the resource apk with
# Debian's aapt, and builds the empty native libraries that App.onCreate loads (stubs/native).
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/native
S=(-S src/main/res); P=(com.miriria.widget)
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && S+=(-S $d/res) && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
for a in $T/aar-test/*.aar; do mkdir -p $T/test-classes; unzip -p $a classes.jar > $T/t.jar; unzip -q -o $T/t.jar -d $T/test-classes; done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages $(IFS=:; echo "${P[*]}") -F $T/resources.ap_
for c in stubs/native/*.c; do [ -f "$c" ] && gcc -shared -fPIC -o $T/native/lib$(basename $c .c).so $c; done
# aapt writes a Manifest class for the declared permission; the committed one stays the only one
find $T/generated-sources/r -name Manifest.java -delete
