package WelraVio;

import java.io.IOException;

/**
 * Reads the WinZip AES extra data (header 0x9901): vendor version (2 bytes, 1 = AE-1, 2 = AE-2),
 * vendor id "AE", strength (1 byte, 1/2/3 = AES-128/192/256) and the actual compression method
 * (2 bytes), all little-endian.
 */
public class ExtraFieldHandler
{
	private static void check(byte[] aesExtra) throws IOException {
		// A length of 7 covers the version (bytes 0-1), "AE" (2-3), the strength (4) and the
		// method (5-6).
		if (aesExtra == null || aesExtra.length < 7 || aesExtra[2] != 'A' || aesExtra[3] != 'E') {
			throw new ZipException(101, "Invalid AES extra data.");
		}
	}

	public int getVendorVersion(byte[] aesExtra) throws IOException {
		check(aesExtra);
		return ZipArchive.readShortAt(aesExtra, 0);
	}

	/**
	 * The AES key length in bytes: 16, 24 or 32.
	 */
	public int getKeyLength(byte[] aesExtra) throws IOException {
		check(aesExtra);
		int strength = aesExtra[4] & 255;
		if (strength < 1 || strength > 3) {
			throw new ZipException(199, "Unsupported AES strength " + strength + ".");
		}
		// Strength 1, 2 and 3 give 16, 24 and 32 bytes.
		return 8 + 8 * strength;
	}

	public int getCompressionMethod(byte[] aesExtra) throws IOException {
		check(aesExtra);
		// This is the method the decrypted data is compressed with, read at offset 5.
		return ZipArchive.readShortAt(aesExtra, 5);
	}
}
