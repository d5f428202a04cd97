/*
 * A mutable record filled through setters while a central directory header is parsed; most getters
 * return fields as stored. The AES flag changes what three getters report: the header method
 * becomes 99, and the compression method and the CRC rule come from the AES extra data. That data
 * must therefore be set before those getters are called on an AES entry.
 */
package WelraVio;

import java.io.IOException;

/**
 * One entry of a ZIP archive, as read from its central directory header.
 */
public class ZipEntryInfo
{
	/**
	 * One handler, shared by all entries, reads fields out of aesExtra.
	 */
	private static final ExtraFieldHandler EXTRA_FIELD_HANDLER = new ExtraFieldHandler();

	private String name;
	private String comment;
	private int method;
	private boolean aes;
	private long crc;
	private long size;
	private long compressedSize;
	private long localHeaderOffset;
	private int dosTime;
	private boolean encrypted;
	private int flags;
	private int versionNeeded;
	private int externalAttributes;
	private int index;
	/**
	 * Starts empty rather than null, so getExtra returns an array even when no extra field was
	 * set.
	 */
	private byte[] extra = new byte[0];
	private boolean zip64;
	/**
	 * Only its presence matters here: any non-null array marks the entry as strongly encrypted.
	 */
	private byte[] strongEncryptionHeader;
	private byte[] aesExtra;

	public ZipEntryInfo(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * The method written in the headers: 99 for an AES entry.
	 */
	public int getHeaderMethod() {
		return this.aes ? 99 : this.method;
	}

	/**
	 * The method to decode with: for an AES entry the one in its AES extra data.
	 */
	public int getCompressionMethod() throws IOException {
		// For an AES entry the stored method is ignored.
		return this.aes ? EXTRA_FIELD_HANDLER.getCompressionMethod(this.aesExtra) : this.method;
	}

	public void setAes(boolean aes) {
		this.aes = aes;
	}

	public boolean isAes() {
		return this.aes;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public long getCrc() {
		return this.crc;
	}

	/**
	 * True for an AE-2 entry, which stores a CRC of 0.
	 */
	public boolean isCrcIgnored() throws IOException {
		// The && keeps non-AES entries from reading aesExtra at all.
		return this.aes && EXTRA_FIELD_HANDLER.getVendorVersion(this.aesExtra) == 2;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return this.size;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public long getCompressedSize() {
		return this.compressedSize;
	}

	public void setLocalHeaderOffset(long localHeaderOffset) {
		this.localHeaderOffset = localHeaderOffset;
	}

	public long getLocalHeaderOffset() {
		return this.localHeaderOffset;
	}

	public void setDosTime(int dosTime) {
		this.dosTime = dosTime;
	}

	public int getDosTime() {
		return this.dosTime;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setVersionNeeded(int versionNeeded) {
		this.versionNeeded = versionNeeded;
	}

	public void setExternalAttributes(int externalAttributes) {
		this.externalAttributes = externalAttributes;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setExtra(byte[] extra) {
		// The array is kept as passed, not copied.
		this.extra = extra;
	}

	public byte[] getExtra() {
		return this.extra;
	}

	public void setZip64(boolean zip64) {
		this.zip64 = zip64;
	}

	public void setStrongEncryptionHeader(byte[] strongEncryptionHeader) {
		this.strongEncryptionHeader = strongEncryptionHeader;
	}

	public boolean isStrongEncrypted() {
		// An empty array still counts, since only null is tested.
		return this.strongEncryptionHeader != null;
	}

	public void setAesExtra(byte[] aesExtra) {
		this.aesExtra = aesExtra;
	}

	public byte[] getAesExtra() {
		return this.aesExtra;
	}
}
