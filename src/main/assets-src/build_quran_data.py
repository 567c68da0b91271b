#!/usr/bin/env python3
"""Builds src/main/assets/quran_v2.zip (first entry quran_v2.db) and the translation files
stubs/data/translation/<key>.sql.zip from the npm package quran-json (CC-BY-SA 4.0).

usage (from the project root):
    npm pack quran-json@3.1.2 && tar xzf quran-json-3.1.2.tgz
    python3 src/main/assets-src/build_quran_data.py package

The package holds the Uthmani text only. quran_simple is derived from it plainly: alef wasla
becomes alef, the Uthmani sukun becomes the common sukun, and the Uthmani-only small letters and
marks are dropped. quran_simple_clean is quran_simple without any harakat, Quranic marks or
tatweel. Prints the zip sizes for R.array.translation_sizes.
"""
import json
import os
import re
import sqlite3
import sys
import zipfile

# key -> language code in quran-json; order of R.array.translation_key
TRANSLATIONS = [("en_sahih", "en"), ("fr_hamidullah", "fr"), ("id_indonesian", "id"),
                ("ru_kuliev", "ru"), ("tr_diyanet", "tr"), ("ur_maududi", "ur"), ("zh_makin", "zh")]

SIMPLE_MAP = {0x0671: 0x0627, 0x06E1: 0x0652, 0x2009: 0x20}
SIMPLE_DROP = [0x0656, 0x0657, 0x065C, 0x065E, 0x06DF, 0x06E0, 0x06E2, 0x06E4, 0x06E5, 0x06E6,
               0x06E7, 0x06E8, 0x06EC, 0x06ED]
CLEAN_DROP = re.compile("[\u0640\u064B-\u065F\u0670\u06D6-\u06ED]")


def simple(text):
    table = dict(SIMPLE_MAP)
    table.update((c, None) for c in SIMPLE_DROP)
    return text.translate(table)


def clean(text):
    return re.sub(" +", " ", CLEAN_DROP.sub("", simple(text))).strip()


def main(package):
    dist = os.path.join(package, "dist")
    chapters = json.load(open(os.path.join(dist, "chapters", "id", "index.json"), encoding="utf-8"))
    quran = json.load(open(os.path.join(dist, "quran.json"), encoding="utf-8"))

    db_path = "target/quran_v2.db"
    os.makedirs("target", exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.execute("CREATE TABLE suras (sura INTEGER PRIMARY KEY, name TEXT, name_arabic TEXT, ayahs INTEGER)")
    db.execute("CREATE TABLE bookmarks (sura INTEGER, aya INTEGER, PRIMARY KEY (sura, aya))")
    for table in ("quran_simple", "quran_simple_clean", "quran_uthmani"):
        db.execute("CREATE TABLE %s (sura INTEGER, aya INTEGER, text TEXT, PRIMARY KEY (sura, aya))" % table)
    for c in chapters:
        db.execute("INSERT INTO suras VALUES (?, ?, ?, ?)",
                   (c["id"], c["transliteration"], c["name"], c["total_verses"]))
    for s in quran:
        for v in s["verses"]:
            row = (s["id"], v["id"])
            db.execute("INSERT INTO quran_uthmani VALUES (?, ?, ?)", row + (v["text"],))
            db.execute("INSERT INTO quran_simple VALUES (?, ?, ?)", row + (simple(v["text"]),))
            db.execute("INSERT INTO quran_simple_clean VALUES (?, ?, ?)", row + (clean(v["text"]),))
    db.commit()
    db.execute("VACUUM")
    db.close()
    with zipfile.ZipFile("src/main/assets/quran_v2.zip", "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db_path, "quran_v2.db")

    # One statement per sura, each ending with ";\n", as QuranTextSettingActivity splits them.
    os.makedirs("stubs/data/translation", exist_ok=True)
    for key, lang in TRANSLATIONS:
        suras = json.load(open(os.path.join(dist, "quran_%s.json" % lang), encoding="utf-8"))
        lines = ["CREATE TABLE IF NOT EXISTS %s (sura INTEGER, aya INTEGER, text TEXT, "
                 "PRIMARY KEY (sura, aya));\n" % key]
        for s in suras:
            values = ",".join("(%d,%d,'%s')" % (s["id"], v["id"],
                              v["translation"].replace("\n", " ").replace("'", "''"))
                              for v in s["verses"])
            lines.append("INSERT OR REPLACE INTO %s VALUES %s;\n" % (key, values))
        zip_path = "stubs/data/translation/%s.sql.zip" % key
        with zipfile.ZipFile(zip_path, "w", zipfile.ZIP_DEFLATED) as z:
            z.writestr(key + ".sql", "".join(lines))
        print(key, os.path.getsize(zip_path))


if __name__ == "__main__":
    main(sys.argv[1])
