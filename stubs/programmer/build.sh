#!/usr/bin/env bash
# Builds the programming engine stand-in (programmer.c) into libprogrammer.so.
# Usage: bash stubs/programmer/build.sh [output folder]   (default: target/native)
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/native}"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -o "$out/libprogrammer.so" "$here/programmer.c"
