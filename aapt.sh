#!/usr/bin/env bash
# Unpacks each AAR, puts its classes where javac and surefire see them, then builds R (the app's and
# each library package's) and the resource table in one aapt run.
# Usage: aapt.sh <folder of AARs> <classes folder> <R output folder> <resources.ap_>
set -eu
aars=$1 classes=$2 out=$3 apk=$4
cd "$(dirname "$0")"
args=() pkgs=()
mkdir -p "$classes" "$out"
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -q -o "$file" -d "$aar"; }
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  [ -d "$aar/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # androidx.cardview.R is the first commit's own file
  [ "$pkg" = androidx.cardview ] && continue
  args+=(-S "$aar/res") pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$apk" ${extra:+--extra-packages "$extra"}
