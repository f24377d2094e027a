#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied,
# puts their classes.jar contents on the class path (target/classes, target/test-classes),
# and runs Debian's aapt over app + AAR resources -> R.java sources + resources.ap_.
# usage: android-prep.sh <basedir> <build dir> <outputDirectory> <testOutputDirectory>
set -euo pipefail
base=$1 build=$2 classes=$3 testclasses=$4
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

extract() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

for kind in aars test-aars; do
  for f in "$build/$kind-files"/*.aar; do
    [ -e "$f" ] || continue
    d="$build/$kind/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; extract "$f" "$d"; touch "$d"; fi
  done
done
# classes.jar (+ libs/*.jar) of every AAR: main ones -> compile + test class path, test-only ones -> test class path
for j in "$build"/aars/*/classes.jar "$build"/aars/*/libs/*.jar; do [ -e "$j" ] && extract "$j" "$classes"; done
for j in "$build"/test-aars/*/classes.jar "$build"/test-aars/*/libs/*.jar; do [ -e "$j" ] && extract "$j" "$testclasses"; done

out=$build/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$base/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -J "$out" -F "$build/resources.ap_"
      -S "$base/src/main/res")          # leftmost -S wins: app resources override libraries
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs=()
for d in "$build"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then args+=(-S "${d}res"); fi
  # each library whose code uses R gets its own R class (same ids) via --extra-packages
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
pkgs+=(app.picker)   # the code imports app.picker.R
args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
echo "aapt ${args[*]}" > "$build/aapt-command.txt"
aapt "${args[@]}"
