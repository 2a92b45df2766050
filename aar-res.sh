#!/usr/bin/env bash
# Build step run by maven-antrun-plugin: unpacks each AAR that Maven resolved (listed in
# target/aars.properties), puts its classes into target/classes, and runs aapt once over the
# app's resources and theirs. aapt writes the R.java files, compiled here into target/classes,
# and target/resources.apk with resources, manifest and assets, which Robolectric loads.
set -euo pipefail
out=target
res=()
packages=()
for aar in $(cut -s -d= -f2 "$out/aars.properties"); do
    dir="$out/aar-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 takes no short <id name="..."/>, so it becomes <item type="id" .../>.
        values="$dir/res/values/values.xml"
        [ -f "$values" ] && sed -i 's/<id name=/<item type="id" name=/' "$values"
        res+=(-S "$dir/res")
        # Each AAR's code uses the R class of its own package.
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" -F "$out/resources.apk"
javac -nowarn -d "$out/classes" $(find "$out/r" -name R.java)
