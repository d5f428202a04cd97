package WelraVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Decryption of password-protected entries. The archives in src/test/resources/encrypted were
 * made by make.sh there (password "Secret") from the files in its files/ directory.
 */
public class ZipEncryptionTest
{
	private static final Path DIR = Path.of("src/test/resources/encrypted");
	private static final byte[] SECRET = bytes("Secret");
	// checked to fail the traditional check byte of every entry of zc7.zip and zcinfo.zip
	private static final byte[] WRONG = bytes("Wrong");

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static ZipArchive open(byte[] data, byte[] password) throws Exception {
		// This listener never changes ignore, so every mismatch keeps the archive's default.
		ZipArchive zip = new ZipArchive(data, "", (message, code, index, fileName, ignore) -> {}, false);
		zip.setPassword(password);
		return zip;
	}

	private static ZipArchive open(String name, byte[] password) throws Exception {
		return open(Files.readAllBytes(DIR.resolve(name)), password);
	}

	private static byte[] read(ZipArchive zip, int index) throws Exception {
		try (InputStream in = zip.getInputStream(index)) {
			return in.readAllBytes();
		}
	}

	private static byte[] file(String name) throws Exception {
		return Files.readAllBytes(DIR.resolve("files").resolve(name));
	}

	/** Reads every entry of the archive to its end and compares it with the original file. */
	private static void assertEntries(String archive) throws Exception {
		ZipArchive zip = open(archive, SECRET);
		assertEquals(3, zip.entryCount, archive);
		for (int i = 0; i < zip.entryCount; i++) {
			String name = zip.getEntry(i).getName();
			assertArrayEquals(file(name), read(zip, i), archive + " " + name);
		}
	}

	private static void assertFails(int code, String message, Executable executable) {
		ZipException e = assertThrows(ZipException.class, executable);
		assertEquals(code, e.getCode(), e.getMessage());
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		// When part is longer than data, the loop never runs and the result is -1.
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
				return i;
			}
		}
		return -1;
	}

	// PKWARE strong encryption under a password, as StrongDecryptStream reads it

	private static ByteBuffer le(int capacity) {
		return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Two SHA-1 hashes of 64 bytes each: first 0x36 bytes, then 0x5C bytes, each with the 20-byte
	 * digest XORed into its start. Together they give 40 bytes, cut to the key length. AES-256
	 * takes all 20 from the first hash and 12 from the second.
	 */
	private static byte[] deriveKey(byte[] digest, int keyLength) throws Exception {
		byte[] key = new byte[40];
		for (int i = 0; i < 2; i++) {
			byte[] buffer = new byte[64];
			Arrays.fill(buffer, (byte)(i == 0 ? 0x36 : 0x5C));
			for (int j = 0; j < 20; j++) {
				buffer[j] ^= digest[j];
			}
			System.arraycopy(MessageDigest.getInstance("SHA-1").digest(buffer), 0, key, i * 20, 20);
		}
		return Arrays.copyOf(key, keyLength);
	}

	private static byte[] cbc(String padding, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
		// Only the first 16 bytes of iv are used.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
		return cipher.doFinal(data);
	}

	/**
	 * A one-entry archive holding content stored with strong encryption: algId 0x660E (AES-128)
	 * or 0x6610 (AES-256); the given 16-byte IV, or with iv null IVSize 0 and the IV from CRC-32
	 * and size. RD is 16 random bytes; the file data continues the CBC chain of VData.
	 */
	static byte[] strongZip(String name, byte[] content, byte[] password, int algId, byte[] iv) throws Exception {
		int keyLength = algId == 0x660E ? 16 : 32;
		CRC32 crc = new CRC32();
		crc.update(content);
		// Without an IV, the 4-byte CRC-32 and the 8-byte size, little-endian, make 12 bytes. The
		// next line pads them with zeros to 16.
		byte[] ivBytes = iv != null ? iv : le(12).putInt((int)crc.getValue()).putLong(content.length).array();
		byte[] ivBlock = Arrays.copyOf(ivBytes, 16);
		// Seeded by algId, so RD and V, and with them the archive bytes, are the same on every
		// run.
		Random random = new Random(algId);
		byte[] rd = new byte[16];
		random.nextBytes(rd);
		// RD is 16 bytes, so PKCS5 padding makes ERD 32 bytes. That is the 32 counted in
		// missingAndWrongPasswords.
		byte[] erd = cbc("PKCS5Padding", deriveKey(MessageDigest.getInstance("SHA-1").digest(password), keyLength), ivBlock, rd);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(ivBytes);
		// The file key hashes the IV bytes, then RD.
		byte[] fileKey = deriveKey(sha1.digest(rd), keyLength);
		byte[] v = new byte[16];
		random.nextBytes(v);
		CRC32 vCrc = new CRC32();
		vCrc.update(v, 0, 12);
		// The last 4 bytes of V hold the CRC-32 of its first 12, little-endian. The reader checks
		// this to tell a wrong password.
		le(4).putInt((int)vCrc.getValue()).flip().get(v, 12, 4);
		byte[] vData = cbc("NoPadding", fileKey, ivBlock, v);
		// The last VData block serves as the IV, so the content continues the same CBC chain.
		byte[] encrypted = cbc("PKCS5Padding", fileKey, Arrays.copyOfRange(vData, vData.length - 16, vData.length), content);

		int ivSize = iv != null ? iv.length : 0;
		// Format, AlgID, Bitlen, Flags and ErdSize are 2 bytes each, so 10. With IVSize 0 the
		// header is 10 + 32 + 4 + 2 + 16 = 64.
		int headerSize = 10 + erd.length + 4 + 2 + vData.length;
		ByteBuffer data = le(2 + ivSize + 4 + headerSize + encrypted.length).putShort((short)ivSize);
		data.put(iv != null ? iv : new byte[0]).putInt(headerSize);
		data.putShort((short)3).putShort((short)algId).putShort((short)(keyLength * 8)).putShort((short)1);
		data.putShort((short)erd.length).put(erd).putInt(0).putShort((short)vData.length).put(vData).put(encrypted);

		// flags: encrypted, strong encryption; method stored; extra field 0x0017 (Format 2, AlgID, Bitlen, Flags)
		byte[] nameBytes = bytes(name);
		byte[] extra = le(12).putShort((short)0x17).putShort((short)8).putShort((short)2).putShort((short)algId)
			.putShort((short)(keyLength * 8)).putShort((short)1).array();
		// Flags 65 is bit 0 (encrypted) plus bit 6 (strong encryption). The compressed size covers
		// the whole encryption header, not only the encrypted content.
		byte[] common = le(26).putShort((short)51).putShort((short)65).putShort((short)0).putInt(0x58B15BC0)
			.putInt((int)crc.getValue()).putInt(data.capacity()).putInt(content.length)
			.putShort((short)nameBytes.length).putShort((short)extra.length).array();
		int centralSize = 46 + nameBytes.length + extra.length;
		ByteBuffer zip = le(30 + nameBytes.length + extra.length + data.capacity() + centralSize + 22);
		zip.putInt(0x04034B50).put(common).put(nameBytes).put(extra).put(data.array());
		int central = zip.position();
		// After the common fields come comment length, disk number and internal attributes (2
		// bytes each), then external attributes and the local header offset 0 (4 bytes each).
		zip.putInt(0x02014B50).putShort((short)51).put(common).putShort((short)0).putShort((short)0).putShort((short)0)
			.putInt(0).putInt(0).put(nameBytes).put(extra);
		// The end record: disk numbers 0, one entry on this disk and in total, then directory size
		// and offset, and no comment.
		zip.putInt(0x06054B50).putInt(0).putShort((short)1).putShort((short)1).putInt(centralSize).putInt(central).putShort((short)0);
		return zip.array();
	}

	@Test
	void zipCryptoEntries() throws Exception {
		// 7-Zip: stored and deflated, the check byte from the CRC
		assertEntries("zc7.zip");
		// Info-ZIP: data descriptors, the check byte from the DOS time
		assertEntries("zcinfo.zip");
	}

	@Test
	void aesEntries() throws Exception {
		// AE-2 (CRC 0, not checked): AES-256 deflated or stored as 7-Zip chose, AES-128 stored
		assertEntries("aes256.zip");
		assertEntries("aes128s.zip");
		// AE-1 (the CRC checked): AES-128 deflated
		assertEntries("aes128d_ae1.zip");
	}

	@Test
	void strongEncryptionEntries() throws Exception {
		byte[] text = file("text.txt");
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte)7);
		// AES-128 with a stored 16-byte IV
		assertArrayEquals(text, read(open(strongZip("text.txt", text, SECRET, 0x660E, iv), SECRET), 0));
		// IVSize 0: the IV is the CRC-32 and the size
		assertArrayEquals(text, read(open(strongZip("text.txt", text, SECRET, 0x6610, null), SECRET), 0));
	}

	@Test
	void missingAndWrongPasswords() throws Exception {
		// An empty password gives code 105, not the wrong-password code 101.
		assertFails(105, "password", () -> read(open("zc7.zip", new byte[0]), 0));
		for (String archive : new String[] { "zc7.zip", "zcinfo.zip", "aes256.zip" }) {
			ZipArchive zip = open(archive, WRONG);
			for (int i = 0; i < zip.entryCount; i++) {
				int index = i;
				// A wrong password fails at getInputStream, before any data is read.
				assertFails(101, "password is incorrect", () -> zip.getInputStream(index));
			}
		}
		byte[] strong = strongZip("text.txt", file("text.txt"), SECRET, 0x6610, null);
		assertFails(101, "password is incorrect", () -> open(strong, WRONG).getInputStream(0));
		// the right password but a changed VData byte, so its CRC fails (local header 30, name 8, extra 12,
		// IVSize 2, Size 4, Format to ErdSize 10, ERD 32, Reserved1 4, VSize 2)
		strong[30 + 8 + 12 + 2 + 4 + 10 + 32 + 4 + 2 + 5] ^= 1;
		assertFails(101, "password is incorrect", () -> open(strong, SECRET).getInputStream(0));
	}

	@Test
	void aesIntegrityChecks() throws Exception {
		// a changed byte in the middle of the first entry's data, after its 8-byte salt and
		// 2-byte verifier (stored AE-2: no CRC check)
		byte[] data = Files.readAllBytes(DIR.resolve("aes128s.zip"));
		ByteBuffer local = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// Local header 30, name, extra field, then 10 bytes (8-byte salt and 2-byte verifier)
		// before the data. The entry is stored, so half its size falls inside the data.
		data[30 + local.getShort(26) + local.getShort(28) + 10 + (int)open(data, SECRET).getEntry(0).getSize() / 2] ^= 1;
		assertFails(101, "authentication code", () -> read(open(data, SECRET), 0));
		// AE-2 entries marked AE-1 in the central directory: their CRC 0 is checked
		byte[] ae2 = Files.readAllBytes(DIR.resolve("aes128s.zip"));
		// An AES extra field with ID 0x9901, data size 7, vendor version 2, and vendor "AE". Byte
		// i + 4 is the version, and every copy, local and central, becomes 1.
		byte[] field = { 1, (byte)0x99, 7, 0, 2, 0, 'A', 'E' };
		for (int i = indexOf(ae2, field, 0); i >= 0; i = indexOf(ae2, field, i + 1)) {
			ae2[i + 4] = 1;
		}
		// As AE-1, the stored CRC 0 is compared with the real CRC and fails.
		assertFails(101, "CRC", () -> read(open(ae2, SECRET), 0));
	}
}
