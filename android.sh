#!/bin/sh
# Run by Maven (pom.xml, phase generate-sources) after maven-dependency-plugin has copied every AAR of the
# build, of all scopes, to target/aar and kotlin-android-extensions to target/kae-shaded.jar.
#  1. each AAR: classes.jar and libs/*.jar -> target/classes (so on every class path); res/ -> aapt
#  2. aapt: target/generated-sources/r (R.java for my.sydario, and an R for each library package) and
#     target/app.ap_ (resources + assets), which Robolectric loads (test_config.properties)
#  3. target/kae.jar: kotlin-android-extensions made loadable by kotlin-maven-plugin
#  4. target/src: the sources the build compiles: src/main/java and each library stand-in stubs/<lib>/
#     (stubs/server is a program of its own), less the paths given as arguments (pom.xml's excluded.sources)
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
T=target
rm -rf $T/src; mkdir -p $T/src
cp -r src/main/java/. $T/src/
for d in stubs/*/; do
  if [ -d "$d" ] && [ "$d" != stubs/server/ ]; then cp -r "$d". $T/src/; fi
done
for f in "$@"; do rm -rf "$T/src/$f"; done
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES="-S src/main/res"; PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 rejects what AAPT2-built AARs may hold: <id name=".."/>, a format on an android: attr,
    # and @id/x before the @+id/x that defines it
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=""; if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml $RES $ASSETS \
  -J $T/generated-sources/r -F $T/app.ap_
# An R class for every library package, as subclasses of the app's R classes: library code reads
# androidx.appcompat.R$attr.x, which the JVM finds in the superclass my.sydario.R$attr
APP_R=$(find $T/generated-sources/r -name R.java)
APP=$(sed -n 's/^package \(.*\);/\1/p' "$APP_R")
sed -i 's/public static final class/public static class/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for p in $(echo "$PKGS" | tr ':' ' '); do
  if [ "$p" = "$APP" ]; then continue; fi
  dir=$T/generated-sources/r/$(echo "$p" | tr . /); mkdir -p "$dir"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > "$dir/R.java"
done

# kotlin-android-extensions 1.9.25 is built for kotlin-compiler-embeddable (com.intellij relocated to
# org.jetbrains.kotlin.com.intellij) while kotlin-maven-plugin runs the plain kotlin-compiler; and since
# Kotlin 1.8 it reports "no longer supported" as an ERROR (then works on). Undo the relocation and make
# that report a WARNING, in the class files' constant pools.
cat > $T/Kae.java <<'JAVA'
import java.io.*; import java.util.zip.*;
public class Kae {
  public static void main(String[] a) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(e.getName().endsWith(".class") ? fix(b, e.getName().endsWith("AndroidComponentRegistrar$Companion.class")) : b);
      }
    }
  }
  static byte[] fix(byte[] b, boolean warn) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(); DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(in.readLong()); // magic, version
    int n = in.readUnsignedShort(); out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte(); out.writeByte(tag);
      switch (tag) {
        case 1 -> { String s = in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                                           .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    out.writeUTF(warn && s.equals("ERROR") ? "WARNING" : s); }
        case 5, 6 -> { out.writeLong(in.readLong()); i++; }
        case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
        case 15 -> { out.writeByte(in.readByte()); out.writeShort(in.readShort()); }
        default -> out.writeShort(in.readShort()); // 7, 8, 16, 19, 20
      }
    }
    in.transferTo(out);
    return bytes.toByteArray();
  }
}
JAVA
java $T/Kae.java $T/kae-shaded.jar $T/kae.jar
