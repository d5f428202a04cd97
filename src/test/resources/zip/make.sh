#!/bin/sh
# Makes the test archives of ZipArchiveTest from files it writes first, with fixed content and
# time, in a scratch directory. Tools: Info-ZIP zip 3.0, 7-Zip 7zz 26.01 (Debian's 7zip), python3.
set -e
export TZ=UTC
cd "$(dirname "$0")"
OUT=$(pwd)
rm -f izip.zip izip-zip64.zip 7z.zip py.zip
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
cd "$T"
mkdir sub
printf 'Hello, WelraVio!\n' > hello.txt
python3 - <<'PY'
import random, textwrap
r = random.Random(7)
words = 'alpha beta gamma delta zip archive entry stream central directory'.split()
text = ' '.join(r.choice(words) for _ in range(560))
# and a row of 300 '=', which deflate copies with its longest match, of 258 bytes
open('text.txt', 'w').write('\n'.join(textwrap.wrap(text, 72, break_on_hyphens=False)) + '\n' + '=' * 300 + '\n')
open('random.bin', 'wb').write(r.randbytes(2048))
PY
: > empty.txt
printf 'Gr\303\274\303\237e aus dem Unterordner\n' > "sub/$(printf 'gr\303\274\303\237e.txt')"
for m in BZip2 LZMA PPMd; do cp text.txt $m.txt; done
# text, 32 KiB of zeros, text: Deflate64 copies the second text from more than 32 KiB back
{ cat text.txt; head -c 32768 /dev/zero; cat text.txt; } > Deflate64.bin
touch -d '2024-05-17 11:30:00' *.txt *.bin sub/*
# Info-ZIP: hello, random and empty stored, the others deflated. Debian's zip looks only for an
# en_US.UTF-8 locale: without one it keeps the UTF-8 bytes of sub/grüße.txt, without the UTF-8 flag
zip -q -X -D "$OUT/izip.zip" hello.txt text.txt random.bin empty.txt sub/*
# -fz: Zip64 end records, Zip64 extra data in the local and central headers
zip -q -X -D -fz "$OUT/izip-zip64.zip" hello.txt text.txt
# 7-Zip: one method each (7-Zip writes LZMA with its end marker); PPMd is not supported
for f in BZip2.txt Deflate64.bin LZMA.txt PPMd.txt; do 7zz a -tzip -bso0 -bsp0 -mm=${f%.*} "$OUT/7z.zip" $f; done
# Python: a name with the UTF-8 flag, and an ASCII name with an Info-ZIP Unicode Path extra field
# (0x7075: version 1, CRC-32 of the header name, the UTF-8 name), as zip writes it where the
# local character set is not UTF-8
python3 - "$OUT/py.zip" <<'PY'
import struct, sys, zipfile, zlib
t = (2024, 5, 17, 11, 30, 0)
with zipfile.ZipFile(sys.argv[1], 'w') as z:  # both stored
    z.writestr(zipfile.ZipInfo('grüße/日本語.txt', t), 'UTF-8 flag\n')
    info = zipfile.ZipInfo('grusse.txt', t)
    data = struct.pack('<BI', 1, zlib.crc32(b'grusse.txt')) + 'grüße.txt'.encode()
    info.extra = struct.pack('<HH', 0x7075, len(data)) + data
    z.writestr(info, 'Unicode Path extra field\n')
PY
ls -l "$OUT"/*.zip
