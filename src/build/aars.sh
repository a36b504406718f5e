#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml):
#   aars.sh AAR_DIR CLASSES TEST_CLASSES MANIFEST APP_RES FRAMEWORK_RES R_OUT APK_OUT
# AAR_DIR/main/*.aar (runtime graph) and AAR_DIR/test/*.aar (test-only) were copied there by
# maven-dependency-plugin. For each AAR: unzip it next to itself, unzip its classes.jar and
# libs/*.jar into CLASSES (test-only AARs: TEST_CLASSES). Then aapt links APP_RES with the res/
# of every AAR into APK_OUT (the resource apk Robolectric loads) and writes the app's R.java;
# every AAR package whose R.txt is not empty gets an R.java with the app's ids for its symbols.
set -euo pipefail
aars=$1 classes=$2 testclasses=$3 manifest=$4 appres=$5 fw=$6 rout=$7 apk=$8
command -v aapt >/dev/null || { echo "aars.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "aars.sh: $fw not found (apt-get install android-framework-res)" >&2; exit 1; }
mkdir -p "$classes" "$testclasses"
shopt -s nullglob

extract() {  # extract ARCHIVE DEST
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}
unpack() {   # unpack AAR INTO
  local aar=$1 into=$2 d=${1%.aar}
  rm -rf "$d"; extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$into"; done
  return 0
}
for a in "$aars"/main/*.aar; do unpack "$a" "$classes"; done
for a in "$aars"/test/*.aar; do unpack "$a" "$testclasses"; done
for a in "$aars"/classes-only/*.aar; do unpack "$a" "$classes"; done   # classes, no res/

args=()
[ -d "$appres" ] && args+=(-S "$appres")
[ -d "$(dirname "$appres")/assets" ] && args+=(-A "$(dirname "$appres")/assets")
for d in "$aars"/main/*/; do [ -d "$d/res" ] && args+=(-S "$d/res"); done
rm -rf "$rout"; mkdir -p "$rout"
sym=$(dirname "$apk")/r-symbols; rm -rf "$sym"; mkdir -p "$sym"
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" -I "$fw" \
  -J "$rout" --output-text-symbols "$sym" -F "$apk"

# R.java for each library package: the lines of the app's R.txt named in the library's R.txt
for d in "$aars"/main/*/; do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || continue
  out="$rout/${pkg//.//}"; mkdir -p "$out"
  [ -f "$out/R.java" ] && continue   # same package twice: first wins
  awk -v pkg="$pkg" '
    FNR == NR { app[$2 " " $3] = $0; next }
    { k = $2 " " $3
      if (!(k in app)) { missing++; next }
      if (k in seen) next; seen[k] = 1
      l = app[k]; v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
      if (missing) printf "aars.sh: %s: %d symbols of R.txt not linked\n", pkg, missing > "/dev/stderr"
    }' "$sym/R.txt" "$d/R.txt" > "$out/R.java"
done
