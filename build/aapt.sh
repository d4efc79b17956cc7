#!/bin/bash
# Unpacks the AndroidX AARs (classes into target/classes, res to aapt) and makes R and the
# resource table (target/resources.ap_) that Robolectric reads, with Debian's aapt.
set -e
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages the code imports an R from, besides the app's own (the three R classes in the tree stay).
PACKAGES=com.huawei.detectrepair.detectionengine:com.huawei.hwdetectrepair.remotediagnosis
PACKAGES=$PACKAGES:com.huawei.hwdetectrepair.remotelog:com.huawei.remoterepair
PACKAGES=$PACKAGES:com.huawei.hwdetectrepair.fielddiagnosis:com.huawei.hwdetectrepair.commonlibrary
PACKAGES=$PACKAGES:com.huawei.diagnosis.pluginsdk:huawei.widget.hwsubtab
PACKAGES=$PACKAGES:com.huawei.uikit.widget.hwcolumnlayout:com.huawei.support.widget.hwsubtab
PACKAGES=$PACKAGES:com.huawei.support.widget.hwfloatingactionbutton:com.huawei.support.widget.hwcolumnlayout
PACKAGES=$PACKAGES:com.huawei.hwdetectrepair.smartnotify:com.huawei.hwdetectrepair.privilegeapi
PACKAGES=$PACKAGES:com.huawei.environment:huawei.support.design.widget
PACKAGES=$PACKAGES:com.huawei.hwdetectrepair.proxy
RES="-S src/main/res"
mkdir -p $T/aar $T/classes $T/generated-sources/r
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $T/classes
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    PACKAGES=$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES -A src/main/assets \
    --auto-add-overlay -I $FRAMEWORK -F $T/resources.ap_ --extra-packages "$PACKAGES"
