#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes into target/aar-classes (for kotlinc) and target/classes (for javac and the run), and makes R (target/generated-sources/r) and the resource apk
# (target/app.ap_) from the app's, the stubs' and the libraries' resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/aar-classes target/generated-sources/r
mkdir -p "$out" target/aar-classes target/classes target/generated-sources/r
res=(-S src/main/res -S stubs/res)
pkgs=()
for aar in target/aar/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d target/aar-classes
    unzip -qo "$dir/classes.jar" -d target/classes
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  # aapt v1 reads neither <id name="x"/> nor format= on android: attributes of a declare-styleable.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
  res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is the project's own file (src/main/java/androidx/cardview/R.java).
  [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
rm -rf target/aar-classes/META-INF target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
