/*
 * The constructor reads the decryption header in stream order (IV size and IV, header size, header
 * record) and validates it. It then checks the password twice: the decrypted random data must end
 * in a full padding block, and the decrypted verification data must carry a matching CRC-32. Only
 * after both checks is the rest of the stream wrapped in a padded AES-CBC cipher stream, to which
 * the read and close methods delegate.
 */
package WelraVio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data of a ZIP entry encrypted with PKWARE strong encryption under a password
 * (AES only): reads the decryption header, derives the file key and checks the password, then
 * decrypts the AES-CBC data (chained after the password validation data) and drops its padding.
 */
public class StrongDecryptStream extends InputStream
{
	private final InputStream data;

	public StrongDecryptStream(InputStream in, byte[] password, long compressedSize, long crc, long size) throws IOException {
		int ivSize = readHeader(in, 2).getShort() & 0xFFFF;
		// With no stored IV, one is built from the CRC and then the size, little-endian, giving 12
		// bytes that the next line pads with zeros to one 16-byte block.
		byte[] ivBytes = ivSize == 0 ? littleEndian(new byte[12]).putInt((int)crc).putLong(size).array() : readHeader(in, ivSize).array();
		IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(ivBytes, 16));
		long headerSize = readHeader(in, 4).getInt() & 0xFFFFFFFFL;
		// the file data is the rest of the entry
		if (headerSize > 0x20000 || compressedSize - 2 - ivSize - 4 - headerSize < 16) {
			// Rejects a header over 0x20000 bytes, or one that leaves under 16 bytes of file data:
			// with a 16-byte IV and a 100-byte header, compressedSize must reach 138.
			throw new ZipException(101, "Invalid decryption header.");
		}

		ByteBuffer header = readHeader(in, (int)headerSize);
		int keyLength;
		byte[] erd;
		byte[] vData;
		try {
			// A length that runs past the header's end raises BufferUnderflowException, which the
			// catch below reports as an invalid header.
			int format = header.getShort();
			int algId = header.getShort() & 0xFFFF;
			header.getShort(); // bit length, implied by the algorithm
			int flags = header.getShort();
			erd = new byte[header.getShort() & 0xFFFF];
			header.get(erd);
			int reserved = header.getInt();
			vData = new byte[header.getShort() & 0xFFFF];
			header.get(vData);
			if (format != 3) {
				throw new ZipException(101, "Invalid decryption header.");
			}
			if ((flags & 3) != 1 || reserved != 0) {
				throw new ZipException(199, "Certificate encryption is not supported.");
			}
			keyLength = switch (algId) {
				case 0x660E -> 16;
				case 0x660F -> 24;
				case 0x6610 -> 32;
				default -> throw new ZipException(199, "Unsupported encryption algorithm 0x" + Integer.toHexString(algId) + ".");
			};
		} catch (BufferUnderflowException e) {
			throw new ZipException(101, "Invalid decryption header.");
		}

		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] masterKey = deriveKey(sha1.digest(password), keyLength);
			// With NoPadding, data that is not whole 16-byte blocks makes doFinal throw, and that
			// is reported as an invalid header.
			byte[] rd = decrypt(masterKey, iv, erd);
			int rdLength = rd.length - 16;
			byte[] padding = new byte[16];
			Arrays.fill(padding, (byte)16);
			// A wrong password yields random bytes, so this last block rarely equals sixteen bytes
			// of value 16.
			if (rdLength < 0 || !Arrays.equals(rd, rdLength, rd.length, padding, 0, 16)) {
				throw new ZipException(101, "The password is incorrect.");
			}

			// digest() reset the instance, so this hash covers just the IV bytes as read and the
			// random data minus its padding block.
			sha1.update(ivBytes);
			sha1.update(rd, 0, rdLength);
			byte[] fileKey = deriveKey(sha1.digest(), keyLength);
			byte[] v = decrypt(fileKey, iv, vData);
			CRC32 vCrc = new CRC32();
			vCrc.update(v, 0, Math.max(0, v.length - 4));
			// Decrypted data comes in whole blocks, so passing this check means at least 16 bytes,
			// which the IV slice below needs.
			if (v.length < 4 || (int)vCrc.getValue() != littleEndian(v).getInt(v.length - 4)) {
				throw new ZipException(101, "The password is incorrect.");
			}

			// the file data continues the CBC chain of VData: its IV is the last VData block
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fileKey, "AES"), new IvParameterSpec(vData, vData.length - 16, 16));
			this.data = new CipherInputStream(in, cipher);
		} catch (GeneralSecurityException e) {
			throw new ZipException(101, "Invalid decryption header.");
		}
	}

	private static ByteBuffer littleEndian(byte[] data) {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer readHeader(InputStream in, int length) throws IOException {
		byte[] data = in.readNBytes(length);
		if (data.length != length) {
			throw new ZipException(101, "The decryption header is truncated.");
		}
		return littleEndian(data);
	}

	/**
	 * The key derivation of the format: SHA-1 of 0x36 and 0x5C blocks mixed with the digest.
	 */
	private static byte[] deriveKey(byte[] digest, int keyLength) throws GeneralSecurityException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// Two 20-byte digests fill 40 bytes; a 24-byte key takes all of the first and 4 bytes of
		// the second.
		byte[] key = new byte[40];
		for (int i = 0; i < 2; i++) {
			byte[] buffer = new byte[64];
			Arrays.fill(buffer, (byte)(i == 0 ? 0x36 : 0x5C));
			for (int j = 0; j < 20; j++) {
				buffer[j] ^= digest[j];
			}
			System.arraycopy(sha1.digest(buffer), 0, key, i * 20, 20);
		}
		return Arrays.copyOf(key, keyLength);
	}

	private static byte[] decrypt(byte[] key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
		Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
		cbc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), iv);
		return cbc.doFinal(data);
	}

	@Override
	public int read() throws IOException {
		return this.data.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return this.data.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		this.data.close();
	}
}
