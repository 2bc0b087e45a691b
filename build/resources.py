#!/usr/bin/env python3
"""Android build step for Maven: unpacks the AARs that target/aars.txt lists (classes into
target/classes), compiles app and library resources with Debian's aapt into target/resources.ap_,
writes the app's R and one R per library package, and the test config that Robolectric reads."""
import glob
import os
import re
import shutil
import subprocess
import zipfile

TARGET = "target"
AAR_DIR = os.path.join(TARGET, "aar")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def fix_values(text, macros):
    """The rewrites that Debian's aapt (API 29) needs in newer library resources."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AAR_DIR, name)
    if os.path.isdir(out):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(TARGET, "classes"), [n for n in z.namelist() if n.endswith(".class")])
    for d in glob.glob(os.path.join(out, "res", "*-v3[0-9]*")):
        shutil.rmtree(d)
    files = glob.glob(os.path.join(out, "res", "*", "*.xml"))
    macros = {}
    for f in files:
        with open(f, encoding="utf-8") as fh:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()))
    for f in files:
        with open(f, encoding="utf-8") as fh:
            text = fh.read()
        fixed = fix_values(text, macros)
        if fixed != text:
            with open(f, "w", encoding="utf-8") as fh:
                fh.write(fixed)
    return out


def lstar_package():
    """A tiny "android" package that declares android:lStar (API 31) at its real id, for core's
    resources: Debian's framework-res is older."""
    root = os.path.join(TARGET, "lstar")
    os.makedirs(os.path.join(root, "res", "values"), exist_ok=True)
    with open(os.path.join(root, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(root, "res", "values", "attrs.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    apk = os.path.join(TARGET, "lstar.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(root, "AndroidManifest.xml"),
                    "-S", os.path.join(root, "res"), "-F", apk], check=True)
    return apk


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(rtype, name)] = (kind, value)
    return symbols


def write_r(package, names, app):
    types = {}
    for rtype, name in names:
        if (rtype, name) in app:
            types.setdefault(rtype, []).append((name, app[(rtype, name)]))
    lines = ["package %s;" % package, "public final class R {"]
    for rtype, entries in sorted(types.items()):
        lines.append("public static final class %s {" % rtype)
        for name, (kind, value) in entries:
            value = "{%s}" % value.strip("{} ") if kind == "int[]" else value
            lines.append("public static final %s %s = %s;" % (kind, name, value))
        lines.append("}")
    lines.append("}")
    out = os.path.join(R_DIR, *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    with open(os.path.join(TARGET, "aars.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]
    libs = [unpack(a) for a in aars]
    os.makedirs(R_DIR, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-S", "src/main/res"]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, "res")):
            command += ["-S", os.path.join(lib, "res")]
    command += ["-I", lstar_package(), "-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"),
                "-J", R_DIR, "--output-text-symbols", TARGET]
    if os.path.isdir("src/main/assets"):
        command += ["-A", "src/main/assets"]
    subprocess.run(command, check=True)
    app = read_symbols(os.path.join(TARGET, "R.txt"))
    packages = {}
    for lib in libs:
        r_txt = os.path.join(lib, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            with open(os.path.join(lib, "AndroidManifest.xml")) as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            packages.setdefault(package, set()).update(read_symbols(r_txt))
    for package, names in packages.items():
        write_r(package, names, app)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renreto.imly\n"
                % (os.path.abspath("src/main/AndroidManifest.xml"), os.path.abspath(os.path.join(TARGET, "resources.ap_"))))


if __name__ == "__main__":
    main()
