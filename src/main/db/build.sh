#!/bin/sh
# Builds src/main/assets/databases/quran.db from quran.sql beside this script.
cd "$(dirname "$0")" || exit 1
mkdir -p ../assets/databases
rm -f ../assets/databases/quran.db
python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1], encoding="utf-8").read())' quran.sql ../assets/databases/quran.db
