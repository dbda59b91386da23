#!/bin/bash
# R and resources.ap_ for the app plus the AARs' own resources (androidx classes read their R ids at run time).
# usage: aapt-with-aars.sh <basedir> <target dir> <framework-res.apk> <our extra packages>
set -e
base=$1; target=$2; fw=$3; own=$4
res=$target/aar-res; rm -rf $res; mkdir -p $res
S=""; P=""
for a in $target/aars/*.aar; do
  n=$(basename $a .aar)
  case $n in constraintlayout-*|react-android-*|lottie-*|mmkv-*|wechat-*|Sensors*|core-0.0.4|core-11*|common-9*) continue;; esac
  mkdir -p $res/$n; (cd $res/$n && unzip -qo $a 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -d $res/$n/res ] || continue
  pkg=$(grep -o 'package="[^"]*"' $res/$n/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  # Debian's aapt: <id name=".."/> is <item type="id" name=".."/>; its framework has no android:lStar
  find $res/$n/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"/d; s/ android:lStar="[^"]*"//g' {} +
  S="$S -S $res/$n/res"; P="$P:$pkg"
done
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -J $target/generated-sources/r -M $base/src/main/AndroidManifest.xml -S $base/src/main/res $S \
  -I $fw -F $target/resources.ap_ --extra-packages "$own$P"
