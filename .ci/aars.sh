#!/usr/bin/env bash
# Makes the aars usable from Maven: unzips each one's classes into the class path and runs
# Debian's aapt over src/main/res and every aar's res, writing R.java and the resource apk.
set -eu
target=$1
base=$(cd "$target/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$target/aars/x" "$gen"
mkdir -p "$target/classes" "$target/test-classes" "$gen"
res=() pkgs=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  x=$target/aars/x/$name
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  dest=$target/test-classes
  [ -f "$target/aars/main/$name.aar" ] && dest=$target/classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ "$dest" = "$target/classes" ] && [ -d "$x/res" ]; then
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I "$fw" -F "$target/resources.ap_" --extra-packages "$extra"
