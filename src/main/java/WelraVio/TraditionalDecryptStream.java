/*
 * The constructor seeds three 32-bit keys from the password, decrypts the 12-byte header and
 * compares its last byte with the top byte of the CRC or the high byte of the DOS time; either
 * match passes. Reads then decrypt each chunk in place, so the keys advance with every byte and
 * reads must stay in stream order.
 */
package WelraVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the data of a ZIP entry encrypted with PKWARE traditional encryption ("ZipCrypto"),
 * checking the 12-byte encryption header that starts it.
 */
public class TraditionalDecryptStream extends ChunkInputStream
{
	/**
	 * Filled once in the static block with the reflected CRC-32 lookup table used by the key
	 * updates.
	 */
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private final InputStream in;
	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	public TraditionalDecryptStream(InputStream in, byte[] password, long crc, int dosTime) throws IOException {
		this.in = in;
		for (byte b : password) {
			this.updateKeys(b);
		}

		byte[] header = new byte[12];
		if (in.readNBytes(header, 0, 12) != 12) {
			throw new ZipException(101, "The encryption header is truncated.");
		}

		this.decrypt(header, 0, 12);
		int check = header[11] & 255;
		if (check != ((crc >> 24) & 255) && check != ((dosTime >> 8) & 255)) {
			throw new ZipException(101, "The password is incorrect.");
		}
	}

	private static int crc32(int crc, int b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 255];
	}

	private void updateKeys(int b) {
		this.key0 = crc32(this.key0, b);
		this.key1 = (this.key1 + (this.key0 & 255)) * 134775813 + 1;
		this.key2 = crc32(this.key2, this.key1 >>> 24);
	}

	private void decrypt(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			int temp = (this.key2 | 2) & 0xFFFF;
			data[i] ^= (temp * (temp ^ 1)) >>> 8;
			// The keys advance with the decrypted byte, so the plaintext drives the keystream.
			this.updateKeys(data[i]);
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Only the n bytes actually read are decrypted; a result of -1 or 0 leaves the keys
		// untouched.
		int n = this.in.read(b, off, len);
		if (n > 0) {
			this.decrypt(b, off, n);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}
}
