#!/usr/bin/env bash
# Does what Android's Gradle plugin would do before compiling: puts the classes of each AAR on the
# class paths (main AARs into target/classes, test-only ones into target/test-classes) and runs aapt
# over the app's resources and the libraries' ones, writing the libraries' R classes to
# target/generated-sources/r and the resource apk Robolectric loads to target/resources.ap_.
# The app's own R is src/main/java/au/net/solraro/aeryx/R.java; res/values/public.xml keeps its ids.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  mkdir -p "$out" "$t/aar/$scope"
  for a in "$t/aars/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar/$scope/$(basename "$a" .aar)
    [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    # aapt 10 reads <id name=".."/> only in its older form.
    if [ -d "$d/res" ]; then
      { grep -rl '<id name=' "$d/res" --include='*.xml' || true; } |
        xargs -r sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g'
      # Debian's framework (API 29) has no android:lStar; the app draws no compat colour lists.
      { grep -rl 'android:lStar' "$d/res" || true; } |
        xargs -r sed -i -E -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g'
    fi
  done
done

resdirs=(-S src/main/res)
packages=()
for d in "$t"/aar/main/*/; do
  [ -d "$d/res" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  resdirs+=(-S "$d/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
gen=$t/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
  "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra" -I "$framework" -F "$t/resources.ap_"
rm -f "$gen/au/net/solraro/aeryx/R.java"
