#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aar: their classes go to TARGET/classes (compile
# and runtime scope) or TARGET/test-classes (test scope), and Debian's aapt makes R for the app
# and for each library, and the resource package TARGET/app.ap_ that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
out=$target/aar-unpacked
rm -rf "$out"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for scope in compile runtime test; do
  [ -d "$target/aar/$scope" ] || continue
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> tag.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" \
  --custom-package de.melrobex.signocapture \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/app.ap_"
