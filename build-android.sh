#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project's root, after the AARs were copied
# to target/aar/main and target/aar/test. Unpacks their classes onto the class paths, makes R
# and target/resources.ap_ with aapt, and writes what Robolectric and the tests read.
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=() packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar")
    dest=$T/classes
    if [[ $aar == */test/* ]]; then
        [[ -e $T/aar/main/$name ]] && continue
        dest=$T/test-classes
    fi
    dir=$T/aar/x/${name%.aar}
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
    done
    [[ $dest == "$T/classes" ]] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [[ -d $dir/res ]]; then
        # aapt v1 does not know the <id name=".."/> form.
        find "$dir/res" -name '*.xml' -path '*/values*' \
            -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF

# A tiny installable APK with its own label and icon, for the App history tests.
aapt package -f -M src/test/apk/AndroidManifest.xml -S src/test/apk/res -I "$FW" \
    -F "$T/test-classes/tiny.apk"
