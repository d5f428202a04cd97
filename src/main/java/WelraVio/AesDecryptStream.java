/*
 * Decrypts one WinZip AES entry as it is read. The constructor reads the salt and the 2-byte
 * password verifier, derives the AES key, the HMAC key and the verifier in one PBKDF2 call, and
 * rejects a wrong password before any data is read. Each read authenticates the encrypted bytes
 * with HMAC-SHA1 and then XORs them with an AES-CTR keystream. When the data length runs out, the
 * trailing 10-byte code is read and compared.
 */
package WelraVio;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data of a ZIP entry encrypted with WinZip AES (AE-1 and AE-2): salt, password
 * verifier, AES-CTR encrypted data and an HMAC-SHA1 authentication code, checked when the data
 * has been read.
 */
public class AesDecryptStream extends ChunkInputStream
{
	private final InputStream in;
	private final Cipher cipher;
	private final Mac mac;
	private final byte[] counter = new byte[16];
	private final byte[] keyStream = new byte[16];
	/**
	 * Starting at 16 makes the first byte read fetch a fresh keystream block.
	 */
	private int keyStreamPos = 16;
	private long remaining;

	public AesDecryptStream(InputStream in, byte[] password, byte[] aesExtra, long compressedSize, ExtraFieldHandler extraFieldHandler) throws IOException {
		this.in = in;
		int keyLength = extraFieldHandler.getKeyLength(aesExtra);
		int saltLength = keyLength / 2;
		// Data length is the compressed size minus salt, verifier and the 10-byte code; AES-256
		// gives key 32, salt 16, so 1000 compressed bytes leave 1000-16-2-10 = 972.
		this.remaining = compressedSize - saltLength - 2 - 10;
		byte[] header = in.readNBytes(saltLength + 2);
		if (this.remaining < 0 || header.length != saltLength + 2) {
			throw new ZipException(101, "The AES encrypted data is truncated.");
		}

		try {
			// Derived bytes are laid out as AES key, then HMAC key, then the 2 verifier bytes; for
			// AES-128 that is 16+16+2 = 34 bytes.
			byte[] keys = pbkdf2(password, Arrays.copyOf(header, saltLength), keyLength * 2 + 2);
			if (keys[keyLength * 2] != header[saltLength] || keys[keyLength * 2 + 1] != header[saltLength + 1]) {
				throw new ZipException(101, "The password is incorrect.");
			}

			this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
			this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, keyLength, "AES"));
			this.mac = Mac.getInstance("HmacSHA1");
			this.mac.init(new SecretKeySpec(keys, keyLength, keyLength, "HmacSHA1"));
		} catch (GeneralSecurityException e) {
			throw new ZipException(199, "AES decryption is not available: " + e);
		}

		// With no data at all, read returns -1 straight away and never checks the code, so the
		// check is made here.
		if (this.remaining == 0) {
			this.checkAuthenticationCode();
		}
	}

	/**
	 * PBKDF2 with HMAC-SHA1 and 1000 iterations over the raw password bytes.
	 */
	private static byte[] pbkdf2(byte[] password, byte[] salt, int length) throws GeneralSecurityException {
		Mac hmac = Mac.getInstance("HmacSHA1");
		hmac.init(new SecretKeySpec(password, "HmacSHA1"));
		byte[] result = new byte[length];
		// Each block gives 20 bytes, the SHA-1 size; for 34 bytes, blocks 1 and 2 run, and the
		// second contributes only 14.
		for (int block = 1; (block - 1) * 20 < length; block++) {
			hmac.update(salt);
			hmac.update(new byte[] { (byte)(block >>> 24), (byte)(block >>> 16), (byte)(block >>> 8), (byte)block });
			byte[] u = hmac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < 1000; i++) {
				// doFinal resets the Mac with its key kept, so each iteration hashes only the
				// previous output.
				u = hmac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			System.arraycopy(t, 0, result, (block - 1) * 20, Math.min(20, length - (block - 1) * 20));
		}
		return result;
	}

	private void checkAuthenticationCode() throws IOException {
		byte[] code = this.in.readNBytes(10);
		if (!MessageDigest.isEqual(code, Arrays.copyOf(this.mac.doFinal(), 10))) {
			throw new ZipException(101, "The authentication code does not match.");
		}
	}

	/**
	 * Encrypts the next value of the little-endian counter, which starts at 1.
	 */
	private void nextKeyStream() throws IOException {
		int i = 0;
		// Adds one to byte 0 and carries into the next byte on wrap-around; the counter starts all
		// zero, so the first block uses 1.
		while (i < 16 && ++this.counter[i] == 0) {
			i++;
		}
		try {
			this.cipher.update(this.counter, 0, 16, this.keyStream, 0);
		} catch (GeneralSecurityException e) {
			throw new ZipException(199, "AES decryption failed: " + e);
		}
		this.keyStreamPos = 0;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (this.remaining == 0) {
			return -1;
		}

		// The read is capped at the remaining data, so the authentication code is never decrypted
		// as data.
		int n = this.in.read(b, off, (int)Math.min(len, this.remaining));
		if (n < 0) {
			throw new ZipException(101, "The AES encrypted data is truncated.");
		}

		// The MAC covers the encrypted bytes, so it must be updated before the XOR below
		// overwrites them.
		this.mac.update(b, off, n);
		for (int i = off; i < off + n; i++) {
			if (this.keyStreamPos == 16) {
				this.nextKeyStream();
			}
			b[i] ^= this.keyStream[this.keyStreamPos++];
		}

		this.remaining -= n;
		if (this.remaining == 0) {
			this.checkAuthenticationCode();
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}
}
