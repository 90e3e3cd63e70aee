#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar/{main,test}, puts their classes on the class path,
# makes R (the app's, com.utility's and the libraries') and the resources apk with Debian's aapt,
# and writes the config Robolectric reads to find the manifest and that apk.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
fw=/usr/share/android-framework-res/framework-res.apk

unjar() { # $1 jar, $2 folder; unzip exits 11 when nothing is left after the exclusion
  mkdir -p "$2"
  unzip -qqo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}

resdirs=(); pkgs=(com.utility)
for scope in main test; do
  classes="$t/classes"; [ "$scope" = test ] && classes="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$t/aar-x/$name"
    [ "$scope" = test ] && [ -d "$x" ] && continue
    if [ ! -d "$x" ]; then mkdir -p "$x"; unzip -qo "$aar" -d "$x"; fi
    [ -f "$x/classes.jar" ] && unjar "$x/classes.jar" "$classes"
    for j in "$x"/libs/*.jar; do [ -e "$j" ] && unjar "$j" "$classes"; done
    [ "$scope" = test ] && continue
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then resdirs+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

gen="$t/generated-sources/r"; mkdir -p "$gen" "$t/test-classes/com/android/tools"
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${resdirs[@]}" -I "$fw" -J "$gen" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$t/resources.ap_" "${assets[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obralix.videodownloader.pro
CFG
