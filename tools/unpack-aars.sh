#!/usr/bin/env bash
# Unpacks each AAR in $1/aar-files to $1/aar/<name>/ and merges every classes.jar and libs/*.jar into $1/classes.
# Skipped when nothing changed since the last run.
set -euo pipefail
target=$1 stamp=$1/aar/.stamp
[ -f "$stamp" ] && [ -z "$(find "$target/aar-files" -newer "$stamp")" ] && exit 0
rm -rf "$target/aar" "$target/flat" && mkdir -p "$target/aar" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
  done
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
touch "$stamp"
