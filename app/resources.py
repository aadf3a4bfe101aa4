#!/usr/bin/env python3
"""Compiles and links the app's and the libraries' resources with Debian's aapt2, as the Android
Gradle plugin would: writes target/resources.ap_, each library's R class (with the linked ids) and
Robolectric's test_config.properties. The app's own R.java is the committed one; public.xml pins
its ids."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(APP)
TARGET = os.path.join(APP, "target")
AARS = sorted(glob.glob(os.path.join(ROOT, "android-libs", "target", "aars", "*.aar")))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
ANDROID_ALL = sys.argv[1]


def run(*args):
    subprocess.run(args, check=True)


def inline_macros(res):
    """aapt2 2.19 knows no <macro>: put each macro's value where it is used."""
    macros = {}
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    texts = {f: open(f, encoding="utf-8").read() for f in files}
    for text in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    for f, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        while "@macro/" in new:
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def framework_extra():
    """Debian's framework-res is API 29: a small package 'android' with the newer names that the
    libraries use, with their ids read from android-all's android.R classes."""
    wanted = [line.split() for line in open(os.path.join(APP, "framework-extra.txt")) if line.strip()]
    out = os.path.join(TARGET, "framework-extra")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, "res", "values"))
    ids = {}
    for kind in sorted({k for k, _, _ in wanted}):
        dump = subprocess.run(["javap", "-cp", ANDROID_ALL, "-constants", "android.R$" + kind],
                              check=True, capture_output=True, text=True).stdout
        for name, value in re.findall(r"int (\w+) = (-?\d+);", dump):
            ids[(kind, name)] = int(value)
    values, public = [], []
    for kind, name, form in wanted:
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
        if kind == "attr":
            values.append('<attr name="%s" format="%s"/>' % (name, form))
        else:
            values.append('<item type="%s" name="%s" format="%s">%s</item>'
                          % (kind, name, form, {"color": "#000000", "dimen": "0dp"}.get(kind, "0")))
    with open(os.path.join(out, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n%s\n%s\n</resources>\n" % ("\n".join(values), "\n".join(public)))
    with open(os.path.join(out, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(TARGET, "framework-extra.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(out, "AndroidManifest.xml"),
        "-S", os.path.join(out, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk


def symbols(path):
    """R.txt lines by (type, name)."""
    table = {}
    for line in open(path):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = parts
    return table


def main():
    libs = os.path.join(TARGET, "aar")
    compiled = os.path.join(TARGET, "compiled")
    for d in (libs, compiled):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    zips, packages = [], {}
    for aar in AARS:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(libs, name)
        with zipfile.ZipFile(aar) as z:
            members = [m for m in z.namelist() if m.startswith("res/") or m in ("R.txt", "AndroidManifest.xml")]
            z.extractall(out, members)
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        if os.path.exists(os.path.join(out, "R.txt")):
            packages.setdefault(package, []).append(os.path.join(out, "R.txt"))
        if os.path.isdir(os.path.join(out, "res")):
            inline_macros(os.path.join(out, "res"))
            zips.append((os.path.join(out, "res"), os.path.join(compiled, name + ".zip")))
    zips.append((os.path.join(ROOT, "src", "main", "res"), os.path.join(compiled, "app.zip")))
    for res, zip_path in zips:
        run("aapt2", "compile", "--dir", res, "-o", zip_path + ".tmp")
        os.replace(zip_path + ".tmp", zip_path)

    java = os.path.join(TARGET, "r-all")
    shutil.rmtree(java, ignore_errors=True)
    link = ["aapt2", "link", "-I", FRAMEWORK, "-I", framework_extra(), "--manifest", MANIFEST,
            "--auto-add-overlay",
            "-o", os.path.join(TARGET, "resources.ap_"), "--java", java,
            "--output-text-symbols", os.path.join(TARGET, "R.txt")]
    for _, zip_path in zips:
        link += ["-R", zip_path]
    run(*link)

    linked = symbols(os.path.join(TARGET, "R.txt"))
    sources = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(sources, ignore_errors=True)
    for package, r_files in packages.items():
        entries = {}
        for r_file in r_files:
            for key in symbols(r_file):
                if key in linked:
                    entries[key] = linked[key]
        classes = {}
        for (kind, name), (java_type, _, _, value) in sorted(entries.items()):
            classes.setdefault(kind, []).append("    public static final %s %s = %s;"
                                                % (java_type, name, value.strip()))
        body = "".join("  public static final class %s {\n%s\n  }\n" % (kind, "\n".join(lines))
                       for kind, lines in sorted(classes.items()))
        path = os.path.join(sources, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dev.timesup\n"
                % (MANIFEST, os.path.join(TARGET, "resources.ap_")))


main()
