#!/usr/bin/env bash
# Android build step that Maven runs in generate-sources (exec-maven-plugin), after
# copy-dependencies has put every AAR in target/aars:
# - the app's libraries: classes.jar and libs/*.jar unpacked into target/classes (the compile and
#   test class path), res/ handed to aapt;
# - Robolectric's own androidx AARs: classes unpacked into target/aar-test-classes (surefire adds it);
# - aapt makes R.java for the app and each library package, and the resource package
#   (target/resources.ap_) that Robolectric loads.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" "$target/aar-unpacked"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case "$name" in
    androidx.*) classes="$target/aar-test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
  done
  rm -rf "$classes/META-INF"
  if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
