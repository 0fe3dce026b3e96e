#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (listed in its order in target/aars.txt) into this module's
# classes, and links the app's resources with theirs through Debian's aapt: R classes for the app
# and every library package, and target/resources.ap_ for Robolectric.
# Usage: link-resources.sh <target dir> <app src/main dir> <framework-res.apk>
set -euo pipefail
target=$1 app=$2 framework=$3
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=(-S "$app/res")
packages=()
n=0
IFS=: read -ra aars < "$target/aars.txt" || true  # the file has no final newline
for aar in "${aars[@]}"; do
  n=$((n + 1))
  dir="$target/aar/$n"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
  for lib in "$dir"/libs/*.jar; do
    if [ -f "$lib" ]; then unzip -q -o "$lib" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
  -F "$target/resources.ap_" -J "$target/generated-sources/r"
