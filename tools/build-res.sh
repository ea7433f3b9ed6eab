#!/bin/bash
# Called by exec-maven-plugin in generate-sources (cwd = project root).
# target/aar-files/*.aar (from dependency:copy-dependencies) ->
#   target/aars/<name>/           unpacked + res fixed for Debian aapt v1
#   target/classes/               library classes (classes.jar + libs/*.jar of every aar)
#   target/generated-sources/aapt R.java for every library package (the app's R is src/main/java/abs/itemdispense/R.java)
#   target/resources.apk          binary resources for Robolectric
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
B=$(pwd); T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aars $T/generated-sources/aapt $T/public-res; mkdir -p $T/aars $T/classes $T/generated-sources/aapt $T/public-res/values $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aars/$n; (cd $T/aars/$n && unzip -q -o $f)
  [ -f $T/aars/$n/classes.jar ] && unzip -q -o $T/aars/$n/classes.jar -d $T/classes -x 'META-INF/*'
  for j in $T/aars/$n/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
done
python3 $B/tools/fixres.py $T/aars
S="-S $T/public-res -S $B/src/main/res"; PK=""
# earlier -S wins on duplicates: app, then material, appcompat, then the rest
for d in $(ls -d $T/aars/material-[0-9]* $T/aars/appcompat-[0-9]*; ls -d $T/aars/*/ | grep -v -E '/(material|appcompat)-[0-9]'); do
  d=${d%/}
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
  fi
done
aapt_package() {
  aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "${PK#:}" \
    $S -I "$FW" -M $B/src/main/AndroidManifest.xml -J $T/generated-sources/aapt -F $T/resources.apk
}
# pass 1 learns which resources exist; pass 2 pins the ids of the given R.java on them (aapt v1 <public>)
echo '<resources/>' > $T/public-res/values/public.xml
aapt_package
python3 $B/tools/public_ids.py $B/src/main/java/abs/itemdispense/R.java $T/generated-sources/aapt/abs/itemdispense/R.java \
  $T/public-res/values/public.xml $B/src/main/java $B/stubs/java
aapt_package
rm $T/generated-sources/aapt/abs/itemdispense/R.java
# core >= 1.7 code reads R.styleable.ColorStateListItem_android_lStar, dropped by fixres.py: alias it to lStar
find $T/generated-sources/aapt -name R.java -print0 | xargs -0 sed -i -E \
  's/^(\s*public static final int ColorStateListItem_lStar)( = [0-9]+;)/\1\2\n\1_ANDROID_ALIAS\2/; s/ColorStateListItem_lStar_ANDROID_ALIAS/ColorStateListItem_android_lStar/'
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=abs.itemdispense
P
