#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied into target/aar,
# puts their classes on the classpath (target/classes), and makes R.java and the resource APK with aapt.
set -e
t=target
for f in $t/aar/*.aar; do
    d=${f%.aar}
    unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/classes
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res -S $t/aar/appcompat-v7/res -S $t/aar/support-compat/res \
    --extra-packages android.support.v7.appcompat:android.support.compat \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ralvovo.fakegpsgo
END
