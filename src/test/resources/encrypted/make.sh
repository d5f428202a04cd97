#!/bin/sh
# Makes the encrypted test archives of ZipEncryptionTest (password "Secret") from the files in
# files/, which it writes first with fixed content and time. Tools: 7-Zip 7zz 26.01, Info-ZIP zip
# 3.0, python3. Encryption salts and headers are random, so the archives differ on each run: then
# check that the test's wrong password still fails the one-byte ZipCrypto check of every entry.
set -e
cd "$(dirname "$0")"
rm -rf files zc7.zip zcinfo.zip aes256.zip aes128s.zip aes128d_ae1.zip
mkdir files
printf 'Hello from an encrypted entry.\n' > files/short.txt
i=1; while [ $i -le 80 ]; do echo "Line $i of a text that compresses well."; i=$((i + 1)); done > files/text.txt
python3 -c 'import hashlib, sys; sys.stdout.buffer.write(b"".join(hashlib.sha256(b"%d" % i).digest() for i in range(32)))' > files/random.bin
touch -d '2024-05-17 11:30:00' files/*
F="short.txt text.txt random.bin"
cd files
7zz a -tzip -bso0 -pSecret -mem=ZipCrypto ../zc7.zip $F
# Info-ZIP writes data descriptors, and the check byte from the DOS time
zip -q -e -P Secret ../zcinfo.zip $F
7zz a -tzip -bso0 -pSecret -mem=AES256 ../aes256.zip $F
7zz a -tzip -bso0 -pSecret -mem=AES128 -mx=0 ../aes128s.zip $F
7zz a -tzip -bso0 -pSecret -mem=AES128 -mm=Deflate ../aes128d_ae1.zip $F
cd ..
# 7-Zip writes AE-2 (CRC 0); make AE-1: vendor version 1 and the real CRC in both headers
python3 - aes128d_ae1.zip <<'PY'
import struct, sys, zlib
name = sys.argv[1]
d = bytearray(open(name, 'rb').read())
e = d.rfind(b'PK\x05\x06')
n, p = struct.unpack_from('<H', d, e + 10)[0], struct.unpack_from('<I', d, e + 16)[0]
def patch(at, crc):
    struct.pack_into('<I', d, at + 14, crc)
    i = d.index(b'\x01\x99\x07\x00\x02\x00AE', at)
    d[i + 4] = 1
for _ in range(n):
    nl, xl, cl = struct.unpack_from('<HHH', d, p + 28)
    crc = zlib.crc32(open('files/' + d[p + 46:p + 46 + nl].decode(), 'rb').read())
    patch(p + 2, crc)
    patch(struct.unpack_from('<I', d, p + 42)[0], crc)
    p += 46 + nl + xl + cl
open(name, 'wb').write(d)
PY
