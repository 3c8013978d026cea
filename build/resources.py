#!/usr/bin/env python3
"""Compiles the app's resources with the AARs' ones into R classes and a resource table (Debian's aapt).

Usage: resources.py TARGET_DIR. Unpacks each AAR that Maven copied to TARGET/aars, puts its classes
into TARGET/classes, rewrites what aapt 1 (framework API 29) rejects in its resources
(../shared/NOTES.md), then runs `aapt package` over src/main/res, the libraries' res folders and the
assets (src/main/assets and stubs/assets). Writes the R sources to TARGET/generated-sources/r, the
resource table to TARGET/resources.ap_, and Robolectric's test_config.properties to TARGET/test-classes.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.solvodor.logicproblems"


def framework_attrs(target):
    cache = os.path.join(target, "framework-attrs.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
        names = sorted(set(re.findall(r"android:attr/(\w+)", out)))
        with open(cache, "w") as f:
            f.write("\n".join(names))
    return set(open(cache).read().split())


def unpack(target):
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(target, "aar", name)
        if not os.path.exists(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(target, "classes"), [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
        package = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read()).group(1)
        libs.append((name, dest, package))
    return libs


def version_of(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def rewrite(libs, target, known):
    macros = {}
    for _, dest, _ in libs:
        for values in glob.glob(os.path.join(dest, "res", "values*", "*.xml")):
            for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read()):
                macros[k] = v
    local_attrs = set()
    out_dirs = []
    for name, dest, _ in libs:
        res = os.path.join(dest, "res")
        if not os.path.isdir(res):
            continue
        out = os.path.join(target, "aar-res", name)
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        for folder in os.listdir(res):
            if version_of(folder) >= 30:
                continue
            os.makedirs(os.path.join(out, folder))
            for f in os.listdir(os.path.join(res, folder)):
                src, dst = os.path.join(res, folder, f), os.path.join(out, folder, f)
                if not f.endswith(".xml"):
                    shutil.copy(src, dst)
                    continue
                text = open(src, encoding="utf-8").read()
                text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
                if folder.startswith("values"):
                    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:\w+")', r"<attr \1", text)
                    text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r"\1", text)

                    def styleable_attr(m):
                        attr = m.group(1)
                        if attr in known:
                            return m.group(0)
                        local_attrs.add(attr)
                        return '<attr name="android_%s"' % attr
                    text = re.sub(r'<attr name="android:(\w+)"', styleable_attr, text)
                    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                                  lambda m: m.group(0) if m.group(1) in known else "", text)
                else:
                    text = re.sub(r'(?<![\w:+])@id/', "@+id/", text)
                    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                                  lambda m: m.group(0) if m.group(1) in known else "", text)
                open(dst, "w", encoding="utf-8").write(text)
        out_dirs.append(out)
    if local_attrs:
        extra = os.path.join(target, "aar-res", "_local_attrs", "values")
        os.makedirs(extra, exist_ok=True)
        with open(os.path.join(extra, "attrs.xml"), "w") as f:
            f.write("<resources>\n%s</resources>\n" % "".join(
                '  <attr name="android_%s" format="string"/>\n' % a for a in sorted(local_attrs)))
        out_dirs.append(os.path.dirname(extra))
    return out_dirs


def main():
    target = os.path.abspath(sys.argv[1])
    base = os.path.dirname(target)
    known = framework_attrs(target)
    libs = unpack(target)
    lib_res = rewrite(libs, target, known)

    assets = os.path.join(target, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for src in (os.path.join(base, "src", "main", "assets"), os.path.join(base, "stubs", "assets")):
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    table = os.path.join(target, "resources.ap_")
    packages = sorted({p for _, _, p in libs})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", r_dir, "-M", manifest,
           "-I", FRAMEWORK, "-F", table, "-A", assets, "--extra-packages", ":".join(packages),
           "-S", os.path.join(base, "src", "main", "res")]
    for d in lib_res:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (table, manifest, APP_PACKAGE))


if __name__ == "__main__":
    main()
