#!/bin/sh
# Run by Maven before compiling: unpacks the AARs in target/aar into target/classes, and has
# Debian's aapt make R (the app's and each library's) and the resource apk that Robolectric loads.
set -e
cd target
rm -rf aars r
mkdir -p aars r classes test-classes/com/android/tools
res=
packages=
for aar in aar/*.aar; do
	dir=aars/$(basename $aar .aar)
	unzip -q -o $aar -d $dir
	unzip -q -o $dir/classes.jar -d classes
	if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
	packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} -M ../src/main/AndroidManifest.xml \
	-S ../src/main/res $res -A ../stubs/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J r -F app.apk
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.apk
android_merged_assets=$PWD/../stubs/assets
android_custom_package=com.teltatro.videocompression
END
