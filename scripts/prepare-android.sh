#!/usr/bin/env bash
# Build steps Maven has no plugin for (see shared/NOTES.md): unpack the AARs that
# maven-dependency-plugin copied to target/aars, compile the app's and the AARs' resources
# with Debian's aapt into R classes and a resource package, and tell Robolectric where they are.
set -euo pipefail
base=${1:-$(cd "$(dirname "$0")/.." && pwd)}
target="$base/target"
unpacked="$target/aars-unpacked"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$unpacked" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing but META-INF
        done
        touch "$dir/.done"
    fi
    # androidx.core (for utilcode's classes) repeats support-compat's resources: its classes suffice
    if [[ $name != androidx.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

manifest="$base/src/main/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/zhihuichao.ap_" \
    --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/zhihuichao.ap_
android_custom_package=com.dalleren.zhihuichao
PROPS
