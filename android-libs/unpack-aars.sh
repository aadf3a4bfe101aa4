#!/usr/bin/env bash
# Maven puts no AAR on a class path: unzip each AAR's classes.jar and libs/*.jar into this module's classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-tmp && mkdir -p classes aar-tmp
for aar in aars/*.aar; do
  dir="aar-tmp/$(basename "$aar" .aar)"
  mkdir -p "$dir" && unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes
  done
done
rm -rf aar-tmp
