#!/usr/bin/env bash
# Build step that Maven runs before compiling (generate-sources): unpacks the AARs' classes onto
# the class path, links the app's and the AARs' resources with Debian's aapt into R classes and
# the resource apk that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/ids-res $T/rtxt
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/ids-res/values $T/rtxt

unjar() { unzip -qo "$1" -d "$2"; }
for a in $T/test-aars/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/test-$(basename "$a" .aar); unzip -qo "$a" -d "$d"; unjar "$d/classes.jar" $T/test-classes
done
res=()
dirs=(src/main/res)
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" $T/classes; done
    if [ -d "$d/res" ]; then
        # aapt1 reads neither <id name=".."/> nor a format on an android: attr in a styleable.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
        res+=(-S "$d/res"); dirs+=("$d/res")
    fi
    if [ -f "$d/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        cat "$d/R.txt" >> "$T/rtxt/$pkg"
    fi
done
# Ids used before they are declared: declared once more in the lowest-priority res dir.
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "${dirs[@]}" | sed -E 's#@\+?id/##' | sort -u \
        | sed -E 's#(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > $T/ids-res/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" \
    -S $T/ids-res -J $T/generated-sources/r --output-text-symbols $T -F $T/app.ap_

# Each library's R class, from its own R.txt with the values aapt gave the app.
for f in $T/rtxt/*; do
    pkg=$(basename "$f")
    [ "$pkg" = com.norvario.core ] && continue
    out=$T/generated-sources/r/${pkg//.//}/R.java
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; kind[key] = $1; next }
        { key = $2 " " $3; if ((key in val) && !(key in seen)) { seen[key] = 1; types[$2] = 1
              body[$2] = body[$2] "    public static final " kind[key] " " $3 " = " val[key] ";\n" } }
        END { print "package " pkg ";\npublic final class R {"
              for (t in types) print "  public static final class " t " {\n" body[t] "  }"
              print "}" }' $T/R.txt "$f" > "$out"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.norvario.core
PROPS
