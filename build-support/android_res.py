#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources, from the project root).

1. Unpacks every AAR in target/aars: classes.jar and libs/*.jar into target/classes, res/ into target/aar/<name>/res
   rewritten so that Debian's aapt 1 accepts resources written for aapt2 (see BUILD-NOTES).
2. Runs aapt over src/main/res and the AARs' res: the app's R.java (final ids) into target/generated-sources/r, the
   resource apk (with src/main/assets) into target/app-res.apk, the symbols into target/R.txt.
3. Writes each library's R.java from that library's own R.txt with the app's ids.
4. Builds the native-lib stand-in (stubs/native/native-lib.c) with gcc into target/native.
5. Writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and resources are.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
APP_PACKAGE = "com.belrerex.anniversaryvideomaker"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.environ.get("APP_MANIFEST", os.path.join(ROOT, "src/main/AndroidManifest.xml"))
APP_RES = os.environ.get("APP_RES", os.path.join(ROOT, "src/main/res"))
CLASSES = os.path.join(T, "classes")
GEN = os.path.join(T, "generated-sources/r")


def newer(src, stamp):
    return not os.path.exists(stamp) or os.path.getmtime(src) > os.path.getmtime(stamp)


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") and not n.startswith("META-INF/services/"):
                continue
            z.extract(n, dest)


def dropped_folder(name):
    quals = name.split("-")[1:]
    for q in quals:
        if re.fullmatch(r"[a-z]{2}", q) or q.startswith("b+") or re.fullmatch(r"r[A-Z]{2}", q):
            return True
        m = re.fullmatch(r"v(\d+)", q)
        if m and int(m.group(1)) >= 30:
            return True
    return False


def fix_values(text, macros):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro\s+name=\"[^\"]+\"\s*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<attr\s[^>]*name=\"android:[^>]*>", lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
    text = re.sub(r"<item\s+name=\"android:lStar\"[^>]*>[^<]*</item>", "", text)
    text = text.replace('<attr name="android:lStar"/>', "")
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>([-0-9.]+%p?)</dimen>", r'<item name="\1" type="fraction">\2</item>', text)
    return sub_macros(text, macros)


FRACTIONS = set()


def sub_macros(text, macros):
    text = re.sub(r"@dimen/([A-Za-z0-9_.]+)", lambda m: "@fraction/" + m.group(1) if m.group(1) in FRACTIONS else m.group(0), text)
    for _ in range(5):
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text


def fix_xml(text, macros):
    text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
    text = text.replace("@id/", "@+id/").replace("@+id/android:", "@android:id/")
    return sub_macros(text, macros)


def unpack_aars():
    libs = []
    os.makedirs(CLASSES, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        stamp = os.path.join(out, ".stamp")
        if newer(aar, stamp):
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            with zipfile.ZipFile(aar) as z:
                names = z.namelist()
                for n in names:
                    if n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar"):
                        unzip_jar(z.read(n), CLASSES)
                    elif n in ("R.txt", "AndroidManifest.xml"):
                        z.extract(n, out)
                res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
                macros = {}
                for n in res_files:
                    if n.startswith("res/values") and not dropped_folder(n.split("/")[1]):
                        text = z.read(n).decode("utf-8")
                        for m in re.finditer(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>", text, re.S):
                            macros[m.group(1)] = m.group(2).strip()
                        FRACTIONS.update(re.findall(r"<dimen\s+name=\"([^\"]+)\"\s*>[-0-9.]+%p?</dimen>", text))
                for n in res_files:
                    folder = n.split("/")[1]
                    if dropped_folder(folder):
                        continue
                    data = z.read(n)
                    dest = os.path.join(out, n)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    if n.endswith(".xml"):
                        text = data.decode("utf-8")
                        text = fix_values(text, macros) if folder.startswith("values") else fix_xml(text, macros)
                        data = text.encode("utf-8")
                    with open(dest, "wb") as f:
                        f.write(data)
            open(stamp, "w").close()
        manifest = os.path.join(out, "AndroidManifest.xml")
        pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1) if os.path.exists(manifest) else None
        libs.append((name, out, pkg))
    return libs


def run_aapt(libs):
    os.makedirs(GEN, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(T, "app-res.apk"),
           "--output-text-symbols", T, "-S", APP_RES]
    for _, out, _ in libs:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")


def read_rtxt(path):
    rows = {}
    for line in open(path):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            rows[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return rows


def write_lib_r(libs):
    app = read_rtxt(os.path.join(T, "R.txt"))
    by_name = {}
    for (typ, name), v in app.items():
        by_name.setdefault(name, (typ, v))
    done = set()
    for name, out, pkg in libs:
        rtxt = os.path.join(out, "R.txt")
        if not pkg or pkg == APP_PACKAGE or pkg in done or not os.path.exists(rtxt):
            continue
        done.add(pkg)
        types = {}
        for (typ, rname), (jtype, _) in read_rtxt(rtxt).items():
            hit = app.get((typ, rname))
            if hit is None and typ == "styleable":
                hit = app.get((typ, rname.replace("_android_", "_")))
            if hit is None and rname in by_name and by_name[rname][1][0] == jtype:
                hit = by_name[rname][1]
            if hit is None:
                hit = (jtype, "{ }" if jtype == "int[]" else "0")
            types.setdefault(typ, []).append("    public static final %s %s = %s;" % (hit[0], rname, hit[1]))
        lines = ["package %s;" % pkg, "", "public final class R {"]
        for typ in sorted(types):
            lines.append("  public static final class %s {" % typ)
            lines += sorted(types[typ])
            lines.append("  }")
        lines.append("}")
        path = os.path.join(GEN, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("\n".join(lines) + "\n")


def build_native():
    src = os.path.join(ROOT, "stubs/native/native-lib.c")
    lib = os.path.join(T, "native", "libnative-lib.so")
    if not os.path.exists(src) or not newer(src, lib):
        return
    os.makedirs(os.path.dirname(lib), exist_ok=True)
    home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-I", os.path.join(home, "include"),
                    "-I", os.path.join(home, "include", "linux"), src, "-o", lib], check=True)


def write_test_config():
    path = os.path.join(CLASSES, "com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(T, "app-res.apk"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    libs = unpack_aars()
    run_aapt(libs)
    write_lib_r(libs)
    build_native()
    write_test_config()
