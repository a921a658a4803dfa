#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each AAR that Maven copied, puts its classes into target/classes, has aapt
# make the resources APK and the R classes of this library and of each AAR, and tells Robolectric
# where the manifest and the resources lie.
set -e
t=$PWD/target
res=()
pkgs=()
for f in "$t"/aar/*.aar; do
    a=${f%.aar}
    unzip -qo "$f" -d "$a"
    if [ -f "$a/classes.jar" ]; then unzip -qo "$a/classes.jar" -d "$t/classes"; fi
    if [ -d "$a/res" ]; then
        # Debian's aapt reads ids only in the older form <item type="id" .../>.
        find "$a/res" -path '*/values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$a/res")
    fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml"))
done
rm -rf "$t/r"
mkdir -p "$t/r" "$t/test-classes/com/android/tools"
aapt package -f -m -J "$t/r" --auto-add-overlay --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -S src/main/res "${res[@]}" -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zenvitec.permission
END
