#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars
# onto the class path, makes R for the app and every library package with Debian's aapt and packs
# the resources into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r

res_args=()
packages=()
unpack() {  # $1 = aar, $2 = class folder
    local dir=$T/aar-x/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit 11: a jar that holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt_package() {  # $1 = manifest, then aapt's output options
    local manifest=$1
    shift
    aapt package -f --auto-add-overlay -M "$manifest" -I $FRAMEWORK \
        -S src/main/res "${res_args[@]}" --extra-packages "$extra" "$@"
}

# Robolectric finds the app through com/android/tools/test_config.properties: one folder for the
# release build and one for the debug build, whose manifest is the same but debuggable (the
# resource package holds the compiled manifest, so each build gets its own).
here=$(pwd)
for variant in release debug; do
    dir=$T/variants/$variant
    mkdir -p $dir/com/android/tools
    if [ $variant = debug ]; then
        sed 's|<application|<application android:debuggable="true"|' src/main/AndroidManifest.xml > $dir/AndroidManifest.xml
        aapt_package $dir/AndroidManifest.xml -F $dir/resources.ap_
    else
        cp src/main/AndroidManifest.xml $dir/AndroidManifest.xml
        aapt_package $dir/AndroidManifest.xml -m -J $T/generated-sources/r -F $dir/resources.ap_
    fi
    cat > $dir/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$here/$dir/AndroidManifest.xml
android_resource_apk=$here/$dir/resources.ap_
android_custom_package=com.gallatia.support
EOF
done
