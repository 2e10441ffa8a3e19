#!/usr/bin/env bash
# Paso de build (lo llama Maven en generate-sources): extrae las clases de cada AAR a
# target/classes (las de prueba a target/test-classes) y, con aapt2, compila los recursos de la
# app y de los AAR, los enlaza en target/cinego.apk (el apk que carga Robolectric) y genera R.
set -euo pipefail
cd "$(dirname "$0")/.."
B=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$B/aar-x" "$B/aapt" "$B/generated-sources/r"
mkdir -p "$B/aar-x" "$B/aapt" "$B/generated-sources/r" "$B/classes" "$B/test-classes"

overlays=()
paquetes=()
for alcance in main test; do
  destino=$B/classes
  [ "$alcance" = test ] && destino=$B/test-classes
  for aar in "$B"/aars/$alcance/*.aar; do
    [ -e "$aar" ] || continue
    nombre=$(basename "$aar" .aar)
    d=$B/aar-x/$nombre
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$destino"
    done
    # Los colores de sistema de API 31 no existen en el framework de API 29.
    rm -rf "$d"/res/*-v31
    if [ "$alcance" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$B/aapt/$nombre.zip"
      overlays+=(-R "$B/aapt/$nombre.zip")
      paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

aapt2 compile --dir src/main/res -o "$B/aapt/app.zip"
extras=$(IFS=:; echo "${paquetes[*]}")
aapt2 link -o "$B/cinego.apk" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$B/aapt/app.zip" \
  --java "$B/generated-sources/r" --extra-packages "$extras"
