# Rebuilds src/main/assets/geography.zip (first entry geography.db) from the npm package
# city-timezones (MIT licence): run from the checkout root after
#   npm pack city-timezones && tar xzf city-timezones-*.tgz
#   python3 src/main/assets-src/geography.py package/data/cityMap.json
import json
import os
import sqlite3
import sys
import tempfile
import zipfile

cities = json.load(open(sys.argv[1], encoding="utf-8"))
path = os.path.join(tempfile.mkdtemp(), "geography.db")
db = sqlite3.connect(path)
db.execute("CREATE TABLE cities (name TEXT, ascii_name TEXT, country TEXT, country_code TEXT,"
           " latitude REAL, longitude REAL, timezone TEXT, population INTEGER)")
db.executemany("INSERT INTO cities VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               [(c["city"], c["city_ascii"], c["country"], c["iso2"],
                 c["lat"], c["lng"], c.get("timezone"), int(c.get("pop") or 0))
                for c in cities])
db.commit()
db.execute("VACUUM")
db.close()
with zipfile.ZipFile("src/main/assets/geography.zip", "w", zipfile.ZIP_DEFLATED) as z:
    z.write(path, "geography.db")
