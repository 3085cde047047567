#!/usr/bin/env bash
# Build step, run by pom.xml: unpacks the AARs' classes into target/classes, then has Debian's aapt
# make the R classes (the project's and the androidx packages') and the resource apk for Robolectric.
set -e
cd target && mkdir -p aars r
res=() pkgs=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    values=$dir/res/values/values.xml
    # Debian's aapt knows neither <id name=.../> nor android:lStar (API 31).
    [ ! -f "$values" ] || sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' "$values"
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
javac -d classes $(find r -name R.java)
