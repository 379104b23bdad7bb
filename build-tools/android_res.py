#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
into target/classes (test AARs into target/test-classes), their res/ is rewritten for Debian's
aapt (v1) and linked with the app's res/ and assets/ into target/resources.ap_. Writes R for the
app's packages (ids of R.id pinned to src/main/java/jp/co/valmera/drill/R$id.java) and each
library's R from its R.txt with the linked ids, and the config file Robolectric reads.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
manifest = os.environ.get("DRILL_MANIFEST", os.path.join(base, "src/main/AndroidManifest.xml"))
app_res = os.path.join(base, "src/main/res")
assets = os.path.join(base, "src/main/assets")
framework = "/usr/share/android-framework-res/framework-res.apk"
rid_file = os.path.join(base, "src/main/java/jp/co/valmera/drill/R$id.java")
app_packages = ["jp.co.valmera.appkit", "jp.co.valmera.appkit.ad", "jp.co.valmera.appkit.music"]
# The ads stand-in (stubs/) brings the layout attributes of the SDK's AdView, read through its own R.
stub_res = os.path.join(base, "stubs/res")
stub_packages = ["com.google.android.gms.ads"]
gen = os.path.join(target, "generated-sources/r")


def unpack(kind, classes_dir, skip=()):
    folder = os.path.join(target, "aar", kind)
    libs = []
    if not os.path.isdir(folder):
        return libs
    for name in sorted(os.listdir(folder)):
        if not name.endswith(".aar") or name in skip:
            continue
        out = os.path.join(target, "aar-x", name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(folder, name)) as z:
                z.extractall(out)
        stamp = os.path.join(classes_dir, ".aar-" + name)
        if not os.path.exists(stamp):
            jars = [os.path.join(out, "classes.jar")]
            libdir = os.path.join(out, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.startswith("META-INF/") and not member.endswith(".kotlin_module"):
                                continue
                            z.extract(member, classes_dir)
            open(stamp, "w").close()
        libs.append(out)
    return libs


ID_DECL = re.compile(r'<id\s+name="([^"]+)"\s*/>')
PLUS_ID = re.compile(r'@\+id/([A-Za-z0-9_.]+)')
ANDROID_ATTR_FORMAT = re.compile(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")|(<attr\s+name="android:[^"]+")\s+format="[^"]*"')


def copy_res(lib, ids):
    src = os.path.join(lib, "res")
    if not os.path.isdir(src):
        return None
    dst = os.path.join(target, "aar-res", os.path.basename(lib))
    if os.path.isdir(dst):
        shutil.rmtree(dst)
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            path = os.path.join(root, f)
            out = os.path.join(dst, rel, f)
            if f.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                ids.update(PLUS_ID.findall(text))
                if rel.startswith("values"):
                    text = ID_DECL.sub(r'<item type="id" name="\1"/>', text)
                    text = ANDROID_ATTR_FORMAT.sub(lambda m: "<attr " + m.group(1) if m.group(1) else m.group(2), text)
                open(out, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(path, out)
    return dst


def main():
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack("main", classes)
    unpack("test", test_classes, set(os.listdir(os.path.join(target, "aar", "main"))))

    ids = set()
    res_dirs = []
    for lib in libs:
        d = copy_res(lib, ids)
        if d:
            res_dirs.append(d)
    for root, _, files in os.walk(app_res):
        for f in files:
            if f.endswith(".xml"):
                ids.update(PLUS_ID.findall(open(os.path.join(root, f), encoding="utf-8").read()))

    # R.id keeps the values of R$id.java: declared, then pinned in public.xml.
    pinned = re.findall(r'public static final int (\w+) = (\d+);', open(rid_file, encoding="utf-8").read())
    gen_res = os.path.join(target, "gen-res/values")
    os.makedirs(gen_res, exist_ok=True)
    with open(os.path.join(gen_res, "ids.xml"), "w") as f:
        f.write("<resources>\n")
        for name in sorted(ids | {n for n, _ in pinned}):
            f.write('  <item type="id" name="%s"/>\n' % name)
        f.write("</resources>\n")
    with open(os.path.join(gen_res, "public.xml"), "w") as f:
        f.write("<resources>\n")
        for name, value in pinned:
            f.write('  <public type="id" name="%s" id="0x%08x"/>\n' % (name, int(value)))
        f.write("</resources>\n")

    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    symbols = os.path.join(target, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-S", os.environ.get("DRILL_RES", app_res), "-S", os.path.dirname(gen_res), "-S", stub_res]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", os.path.join(target, "resources.ap_"),
            "--output-text-symbols", symbols, "--extra-packages", ":".join(app_packages + stub_packages)]
    with open(os.path.join(target, "aapt-args.txt"), "w") as f:
        f.write("\n".join(cmd) + "\n")
    subprocess.run(cmd, check=True)

    # Each library's R from its own R.txt, with the linked values.
    merged = {}
    for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            merged[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    done = set(app_packages) | {"jp.co.valmera.drill"}
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        if not os.path.exists(rtxt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
        if pkg in done:
            continue
        done.add(pkg)
        types = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                types.setdefault(parts[1], []).append((parts[2],) + merged[(parts[1], parts[2])])
        out_dir = os.path.join(gen, *pkg.split("."))
        os.makedirs(out_dir, exist_ok=True)
        with open(os.path.join(out_dir, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg)
            for t in sorted(types):
                f.write("  public static final class %s {\n" % t)
                for name, kind, value in types[t]:
                    f.write("    public static final %s %s = %s;\n" % (kind, name, value))
                f.write("  }\n")
            f.write("}\n")

    config = os.path.join(test_classes, "com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=jp.co.valmera.drill\n")


main()
