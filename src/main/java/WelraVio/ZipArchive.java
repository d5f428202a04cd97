/*
 * Reads ZIP archives from a file, a byte array or a fully buffered stream through one
 * RandomAccessSource, and opens a decoding stream for each entry. Every constructor that takes
 * data ends in readCentralDirectory. That method scans back from the end for the
 * end-of-central-directory record and follows the Zip64 records when a field is saturated. It then
 * fills entries with one ZipEntryInfo per central header. getInputStream checks an entry's local
 * header against its central data, adds a decryption layer when needed and wraps the result in a
 * decoder chosen by compression method. The source's read position is shared state: helpers seek
 * and then read fields in sequence, so each one relies on the position it set. suspend and reopen
 * close the source and reopen it later, and reopen parses the directory again only when the file's
 * modification time has changed.
 */
package WelraVio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZipArchive
{
	/**
	 * Set when the file is larger than 0xFFFFFFFF bytes or when a directory field holds its 0xFFFF
	 * or 0xFFFFFFFF marker. Once it is set, the extra data of every later entry is searched for
	 * Zip64 values.
	 */
	protected boolean zip64 = false;
	/**
	 * When true, the total-disk-count check and the version-needed limit in the Zip64 records are
	 * skipped.
	 */
	private boolean lenient = false;
	/**
	 * Created by readCentralDirectory the first time an AES entry with extra data is seen, then
	 * passed to each AesDecryptStream.
	 */
	ExtraFieldHandler extraFieldHandler = null;
	RandomAccessSource source;
	/**
	 * Kept in central directory order. reopen sets it to null before reparsing, and getInputStream
	 * refuses to work while it is null.
	 */
	ZipEntryInfo[] entries;
	/**
	 * Offset of the first central header. It comes from the end record or the Zip64 record, and is
	 * replaced if the retry in readCentralDirectory finds the directory somewhere else.
	 */
	long centralDirOffset = 0;
	/**
	 * An empty value means that names without the UTF-8 flag are decoded with the platform default
	 * charset.
	 */
	String encoding = "";
	String comment = "";
	String fileName = "";
	private boolean nativeInflater = false;
	/**
	 * An empty array means no password has been given; encrypted entries then fail in
	 * getInputStream with error 105.
	 */
	protected byte[] password = new byte[0];
	/**
	 * -1 until an end record is read; after that it is the length of entries.
	 */
	public int entryCount = -1;
	private ErrorListener errorHandler;
	/**
	 * Buffer shared by readZip64ExtraField and findExtraField: it holds the extra data to search
	 * and, after a stripping search, that data with the matched field cut out.
	 */
	byte[] zip64Extra = null;
	/**
	 * File modification time recorded by suspend; reopen compares it with the file's current time
	 * to decide whether to reparse.
	 */
	private long lastModified = 0;
	private boolean suspended = false;
	
	public void setPassword(byte[] password) {
		this.password = password;
	}
	
	public ZipArchive(ErrorListener errorHandler) {
		this.errorHandler = errorHandler;
	}
	
	public ZipArchive(String fileName, String encoding, ErrorListener errorHandler, boolean lenient) throws Exception {
		this(errorHandler);
		this.lenient = lenient;
		this.encoding = encoding;
		this.fileName = fileName;
		var file = new File(fileName);
		// Large files are flagged as Zip64 before any record is read.
		if (file.length() > 0xFFFFFFFFL) {
			this.zip64 = true;
		}

		this.source = new RandomAccessSource(file, "r");

		// If parsing fails, the file handle is closed before the exception is rethrown, so a
		// failed construction leaves no open source.
		try {
			this.readCentralDirectory();
		} catch (Exception e) {
			this.source.close();
			throw e;
		}
	}

	public ZipArchive(byte[] data, String encoding, ErrorListener errorHandler, boolean lenient) throws IOException {
		this(errorHandler);
		this.lenient = lenient;
		this.encoding = encoding;
		this.fileName = "";
		this.source = new RandomAccessSource(data);
		this.readCentralDirectory();
	}

	public ZipArchive(InputStream stream, String encoding, ErrorListener errorHandler, boolean lenient) throws IOException {
		this(errorHandler);
		this.lenient = lenient;
		this.encoding = encoding;
		this.fileName = "";
		this.source = new RandomAccessSource(stream);
		// The whole stream is buffered because directory parsing seeks backwards from the end.
		this.source.loadFully();
		this.readCentralDirectory();
	}

	public void setUseNativeInflater(boolean nativeInflater) {
		this.nativeInflater = nativeInflater;
	}

	/**
	 * Builds the value with the least significant byte first, walking from the highest byte down
	 * and shifting left each step, so the bytes 0x34 0x12 give 0x1234. The check rejects any read
	 * that would run past the end of the array.
	 */
	private static long readLittleEndian(byte[] data, int offset, int length) throws IOException {
		if (offset > data.length - length) {
			throw new IOException("Internal out of bounds error in ParseLeShort.");
		} else {
			long value = 0L;

			for (int i = length - 1; i >= 0; --i) {
				value <<= 8;
				value |= data[offset + i] & 255;
			}

			return value;
		}
	}

	public static int readShortAt(byte[] data, int offset) throws IOException {
		return (int)readLittleEndian(data, offset, 2);
	}

	public static long readLongAt(byte[] data, int offset) throws IOException {
		return readLittleEndian(data, offset, 8);
	}

	int readUnsignedByte() throws IOException {
		return this.source.readByte() & 255;
	}

	int readUnsignedShort() throws IOException {
		// Reads two bytes little-endian: the left operand is evaluated first, so the first byte
		// read becomes the low byte.
		return this.readUnsignedByte() | this.readUnsignedByte() << 8;
	}

	int readInt() throws IOException {
		return this.readUnsignedShort() | this.readUnsignedShort() << 16;
	}

	long readLong() throws IOException {
		// Each int is masked to 32 bits before it is combined, so a negative low half cannot
		// sign-extend into the high half.
		return this.readInt() & 0xFFFFFFFFL | (this.readInt() & 0xFFFFFFFFL) << 32;
	}

	/**
	 * When the header's UTF-8 flag is set it takes precedence over the archive encoding.
	 */
	String readName(int length, boolean utf8) throws IOException {
		byte[] data = new byte[length];
		this.source.readFully(data, 0, data.length);
		if (utf8) {
			return ZipStrings.fromUtf8(data);
		} else {
			return this.encoding.equals("") ? ZipStrings.fromDefaultCharset(data) : ZipStrings.fromCharset(data, this.encoding);
		}
	}

	void readZip64EndRecord(long endRecordPosition) throws IOException {
		// The position starts one byte above the point 20 bytes before the end record, so the
		// first probe after the decrement lands exactly 20 bytes back, where the Zip64 locator
		// sits. The search then moves backwards and gives up once it leaves the final 65557 bytes,
		// which is a 22-byte end record plus the largest possible 65535-byte comment.
		long position = endRecordPosition - 20L + 1L;

		// scan backwards for the Zip64 end of central directory locator
		while (true) {
			--position;
			if (position < 0L || this.source.length() - position > 65557L) {
				throw new ZipException(101, "The central directory was not found.");
			}

			this.source.seek(position);
			if (this.readInt() == 0x07064b50) {
				// After the locator signature come the disk holding the Zip64 end record (it must
				// be 0), that record's 8-byte offset, and the total disk count (it must be 1
				// unless lenient).
				if (this.readInt() != 0) {
					throw new ZipException(101, "Archives spanning multiple disks are not supported.");
				}

				long zip64EndOffset = this.readLong();
				if (!this.lenient && this.readInt() != 1) {
					throw new ZipException(101, "Archives spanning multiple disks are not supported.");
				}

				this.source.seek(zip64EndOffset);
				if (this.readInt() != 0x06064b50) {
					throw new ZipException(101, "The Zip64 central directory was not found.");
				}

				// Skips the record size and the version-made-by field; a version-needed above 45
				// is refused unless lenient.
				this.readLong();
				this.readUnsignedShort();
				int versionNeeded = this.readUnsignedShort();
				if (!this.lenient && versionNeeded > 45) {
					throw new ZipException(101, "The archive was created using an unsupported version of Zip.");
				}

				// Reads both 4-byte disk numbers as one long, so the value is zero only when both
				// are zero.
				if (this.readLong() != 0L) {
					throw new ZipException(101, "Archives spanning multiple disks are not supported.");
				}

				// Skips the entry count for this disk; the total count that follows is the one
				// kept.
				this.readLong();
				long totalEntries = this.readLong();
				// every central directory header takes at least 46 bytes
				if (totalEntries < 0L || totalEntries > this.source.length() / 46L) {
					throw new ZipException(101, "Invalid number of entries in the Zip64 central directory.");
				}

				this.entryCount = (int)totalEntries;
				// Skips the directory size; the next long is the directory offset.
				this.readLong();
				this.centralDirOffset = this.readLong();
				return;
			}
		}
	}

	private byte[] readZip64ExtraField() throws IOException {
		return this.findExtraField(this.zip64Extra, 1, true);
	}

	// when strip is set, the extra data without the found field is kept in zip64Extra
	private byte[] findExtraField(byte[] extra, int headerId, boolean strip) throws IOException {
		// Walks records made of a 4-byte id/size header followed by a payload. Empty input and a
		// walk that reaches the end exactly without a match both return an empty array. For
		// example, searching id 1 in 01 00 10 00 followed by 16 bytes returns those 16 bytes.
		if (extra.length == 0) {
			return new byte[0];
		} else if (extra.length < 4) {
			throw new ZipException(101, "Invalid format for extra data.");
		} else {
			int offset = 0;

			int size;
			while (true) {
				if (offset == extra.length) {
					return new byte[0];
				}

				if (extra.length < offset + 4) {
					throw new ZipException(101, "Invalid format for extra data.");
				}

				int id = readShortAt(extra, offset);
				size = readShortAt(extra, offset + 2);
				if (id == headerId) {
					break;
				}

				offset += 4 + size;
			}

			byte[] data = new byte[size];
			if (offset + 4 + size > extra.length) {
				throw new ZipException(101, "Unexpected end to extra data.");
			} else {
				System.arraycopy(extra, offset + 4, data, 0, data.length);
				if (!strip) {
					return data;
				} else {
					// The stripped copy is the bytes before the field followed by the bytes after
					// it, so it is 4 plus the payload length shorter than the input.
					this.zip64Extra = new byte[extra.length - (data.length + 4)];
					System.arraycopy(extra, 0, this.zip64Extra, 0, offset);
					System.arraycopy(extra, offset + 4 + data.length, this.zip64Extra, offset, this.zip64Extra.length - offset);
					return data;
				}
			}
		}
	}

	/**
	 * The Zip64 field holds only the values whose central copy is saturated, always in the order
	 * size, compressed size, local header offset. offset therefore advances only past values
	 * actually replaced: if only the local offset is 0xFFFFFFFF, it is read from bytes 0 to 7.
	 */
	private void readZip64Sizes(ZipEntryInfo entry) throws IOException {
		this.zip64Extra = entry.getExtra();
		byte[] data = this.readZip64ExtraField();
		// From here on the entry keeps its extra data without the Zip64 field.
		entry.setExtra(this.zip64Extra);
		if (data.length > 0) {
			entry.setZip64(true);
		}
		
		int offset = 0;
		if (entry.getSize() == 0xFFFFFFFFL) {
			entry.setSize(readLongAt(data, offset));
			offset += 8;
		}
		
		if (entry.getCompressedSize() == 0xFFFFFFFFL) {
			entry.setCompressedSize(readLongAt(data, offset));
			offset += 8;
		}
		
		if (entry.getLocalHeaderOffset() == 0xFFFFFFFFL) {
			entry.setLocalHeaderOffset(readLongAt(data, offset));
			offset += 8;
		}
	}

	private ZipEntryInfo readZip64LocalExtra(byte[] extra) throws IOException {
		// The temporary entry only carries the two sizes back to verifyLocalHeader.
		ZipEntryInfo entry = new ZipEntryInfo("dummy");
		this.zip64Extra = extra;
		byte[] data = this.readZip64ExtraField();
		int offset = 0;
		entry.setSize(readLongAt(data, offset));
		offset += 8;
		entry.setCompressedSize(readLongAt(data, offset));
		offset += 8;
		// The local Zip64 field must hold exactly the two sizes, 16 bytes; any other length is an
		// error.
		if (offset != data.length) {
			throw new ZipException(101, "Invalid Zip64 Local Extra Data Header. [" + offset + "]");
		} else {
			return entry;
		}
	}
	
	long findCentralDirectoryHeader(long start) throws IOException {
		// Probes every byte from start down to 0 for a central header signature and returns -1 if
		// none is found.
		for(long position = start; position >= 0L; --position) {
			this.source.seek(position);
			if (this.readInt() == 0x02014b50) {
				return position;
			}
		}
		
		return -1L;
	}

	long findLocalHeader(int index) throws IOException {
		// Counts local header signatures from the start of the source up to the current position
		// and returns the offset of the index-th one, counting from zero; after each match the
		// scan skips past the signature.
		long limit = this.source.getPosition();
		int found = -1;

		for(long position = 0L; position < limit - 4L; ++position) {
			this.source.seek(position);
			if (this.readInt() == 0x04034b50) {
				++found;
				if (found == index) {
					return position;
				}

				position += 4L;
			}
		}

		return -1L;
	}

	void readCentralDirectory() throws IOException {
		boolean retried = false;
		// Probing starts 22 bytes from the end, the size of an end record with no comment, and
		// steps back one byte at a time within the 65557-byte window.
		long position = this.source.length() - 22L;
		
		// scan backwards for the end of central directory record
		while(position >= 0L && this.source.length() - position <= 65557L) {
			this.source.seek(position);
			position--;
			if (this.readInt() == 0x06054b50) {
				// The record start is the position just before the signature; every later field is
				// read at a fixed offset from it.
				long recordStart = this.source.getPosition() - 4L;
				int diskNumber = this.readUnsignedShort();
				if (diskNumber != 0) {
					throw new ZipException(101, "Archives spanning multiple disks are not supported.");
				}

				// Offset 10 holds the total entry count and offset 16 the directory offset. 0xFFFF
				// or 0xFFFFFFFF in either one means the real values are in the Zip64 records.
				this.source.seek(recordStart + 10L);
				this.entryCount = this.readUnsignedShort();
				this.source.seek(recordStart + 16L);
				this.centralDirOffset = this.readInt() & 0xFFFFFFFFL;
				if (this.centralDirOffset == 0xFFFFFFFFL || this.entryCount == 0xFFFF) {
					this.zip64 = true;
					this.readZip64EndRecord(recordStart);
				}

				// A new seek is needed because readZip64EndRecord moved the position; offset 20
				// holds the comment length.
				this.source.seek(recordStart + 20L);
				int archiveCommentLength = this.readUnsignedShort();
				if (archiveCommentLength > 0) {
					this.comment = this.readName(archiveCommentLength, false);
				}

				this.source.seek(this.centralDirOffset);
				this.entries = new ZipEntryInfo[this.entryCount];

				for(int index = 0; index < this.entryCount; ++index) {
					long headerStart = this.source.getPosition();
					if (this.readInt() != 0x02014b50) {
						// On the first missing signature, the directory start is recomputed as the
						// end record start minus the stored directory size (offset 12), and the
						// search goes backwards from there. index is decremented so the same slot
						// is filled again, and a second miss is an error.
						if (retried) {
							throw new ZipException(101, "Wrong central directory signature.");
						}

						retried = true;
						// the directory ends where its end record starts, so it starts its size before that
						this.source.seek(recordStart + 12L);
						long headerOffset = this.findCentralDirectoryHeader(recordStart - (this.readInt() & 0xFFFFFFFFL));
						if (headerOffset < 0L) {
							throw new ZipException(101, "Wrong central directory signature.");
						}

						this.centralDirOffset = headerOffset;
						this.source.seek(this.centralDirOffset);
						--index;
					} else {
						// Fields are read by seeking to fixed header offsets: version needed at 6,
						// flags from 8 onwards, and local header offset at 42.
						this.source.seek(headerStart + 6L);
						int versionNeeded = this.readUnsignedShort();
						this.source.seek(headerStart + 8L);
						int flags = this.readUnsignedShort();
						// Bit 0 marks encryption, and bit 11 (2048) marks names and comments as
						// UTF-8.
						boolean encrypted = (flags & 1) == 1;
						boolean utf8 = (flags & 2048) == 2048;
						int method = this.readUnsignedShort();
						int dosTime = this.readInt();
						int crc = this.readInt();
						long compressedSize = this.readInt() & 0xFFFFFFFFL;
						long size = this.readInt() & 0xFFFFFFFFL;
						int nameLength = this.readUnsignedShort();
						int extraLength = this.readUnsignedShort();
						int commentLength = this.readUnsignedShort();
						// Skips the disk-number-start and internal-attribute fields.
						this.readUnsignedShort();
						this.readUnsignedShort();
						int externalAttributes = this.readInt();
						this.source.seek(headerStart + 42L);
						long localHeaderOffset = this.readInt() & 0xFFFFFFFFL;
						if (localHeaderOffset == 0xFFFFFFFFL || compressedSize == 0xFFFFFFFFL || size == 0xFFFFFFFFL) {
							this.zip64 = true;
						}

						// A zero local offset is taken as given only for the first entry read
						// without a retry. Otherwise the local header is found by counting
						// signatures, and the read position is restored so the name can be read
						// next.
						if (localHeaderOffset == 0L && (retried || index > 0)) {
							long savedPosition = this.source.getPosition();
							long localOffset = this.findLocalHeader(index);
							if (localOffset >= 0L) {
								localHeaderOffset = localOffset;
							}

							this.source.seek(savedPosition);
						}

						String name = this.readName(nameLength, utf8);
						ZipEntryInfo entry = new ZipEntryInfo(name);
						// Method 99 is not stored as the method; the entry is flagged as AES
						// instead.
						if (method != 99) {
							entry.setMethod(method);
						} else {
							entry.setAes(true);
						}
						
						// Masked so the 32-bit CRC stays unsigned inside the long.
						entry.setCrc(crc & 0xFFFFFFFFL);
						entry.setSize(size);
						entry.setCompressedSize(compressedSize);
						entry.setDosTime(dosTime);
						entry.setEncrypted(encrypted);
						entry.setFlags(flags);
						entry.setVersionNeeded(versionNeeded);
						entry.setExternalAttributes(externalAttributes);
						entry.setIndex(index);
						entry.setLocalHeaderOffset(localHeaderOffset);
						// The name has been read already, so the next bytes are the extra data and
						// then the comment, matching the header layout.
						if (extraLength > 0) {
							byte[] extra = new byte[extraLength];
							this.source.readFully(extra, 0, extraLength);
							entry.setExtra(extra);
							if (this.zip64) {
								this.readZip64Sizes(entry);
							}

							// Flag bit 6 marks strong encryption; its header is taken from extra
							// field 23 of the unstripped extra data.
							boolean strongEncryption = (flags & 64) != 0;
							if (strongEncryption) {
								byte[] header = this.findExtraField(extra, 23, false);
								if (header != null && header.length > 0) {
									entry.setStrongEncryptionHeader(header);
								}
							}

							if (entry.isAes()) {
								entry.setAesExtra(this.findExtraField(extra, 0x9901, false));
								if (this.extraFieldHandler == null) {
									this.extraFieldHandler = new ExtraFieldHandler();
								}
							}

							// A Unicode path field, if there is one, replaces the name read above.
							this.parseUnicodePath(entry);
						}

						if (commentLength > 0) {
							entry.setComment(this.readName(commentLength, utf8));
						}

						this.entries[index] = entry;
					}
				}

				return;
			}
		}

		throw new ZipException(101, "The central directory was not found.");
	}

	private void parseUnicodePath(ZipEntryInfo entry) {
		// Walks 4-byte id/size headers. For id 0x7075 it skips a 1-byte version and a 4-byte CRC
		// and decodes the rest as UTF-8 to form the new name, so a size of 9 leaves 4 name bytes.
		byte[] extra = entry.getExtra();

		for(int offset = 0; offset < extra.length;) {
			int id = extra[offset] & 255 | ((extra[offset + 1] << 8) & 0xFF00);
			offset += 2;
			int size = extra[offset] & 255 | ((extra[offset + 1] << 8) & 0xFF00);
			offset += 2;
			
			switch(id) {
			case 0x7075:
				// skip the version byte and the name CRC
				int versionLength = 1;
				int crcLength = 4;
				entry.setName(ZipStrings.fromUtf8(ZipStrings.slice(extra, offset + versionLength + crcLength, size - versionLength - crcLength)));
				offset += size;
				continue;
			default:
				offset += size;
				continue;
			}
		}
	}

	public ZipEntryInfo getEntry(int index) {
		return this.entries[index];
	}

	protected void handleError(boolean ignore, ZipException error, int index) throws IOException {
		// The listener gets the message and may change ignoreResult[0]; the error is thrown unless
		// the flag ends as true. ignore is the default: false for hard mismatches and true only
		// for the DOS time check.
		boolean[] ignoreResult = new boolean[]{ignore};
		this.errorHandler.onError(error.getMessage(), 0, index, this.fileName, ignoreResult);
		if (!ignoreResult[0]) {
			throw error;
		}
	}

	private long verifyLocalHeader(ZipEntryInfo entry, int index) throws IOException {
		// Compares the local header with the central entry and returns where the compressed data
		// starts: the header start plus 30 fixed bytes plus the name and extra lengths. Each
		// mismatch goes through handleError, so a listener can let reading go on.
		long headerStart = entry.getLocalHeaderOffset();
		this.source.seek(headerStart);
		if (this.readInt() != 0x04034b50) {
			this.handleError(false, new ZipException(101, "Wrong local header signature"), index);
		}
		
		this.source.seek(headerStart + 6L);
		int flags = this.readUnsignedShort();
		if (entry.isEncrypted() != ((flags & 1) == 1)) {
			this.handleError(false, new ZipException(101, "Encryption bit mismatch"), index);
		}

		if (entry.getHeaderMethod() != this.readUnsignedShort()) {
			this.handleError(false, new ZipException(101, "Compression method mismatch"), index);
		}

		long dosTime = this.readInt();
		// A local time of zero is accepted without comparison.
		if (dosTime != 0L && entry.getDosTime() != dosTime) {
			this.handleError(true, new ZipException(101, "Dos time mismatch"), index);
		}

		this.source.seek(headerStart + 26L);
		int nameLength = this.readUnsignedShort();
		int extraLength = this.readUnsignedShort();
		long dataStart = headerStart + 30L + nameLength + extraLength;
		// Both sizes stay 0 unless they are read below.
		long size = 0L;
		long compressedSize = 0L;
		// sizes are stored in a data descriptor after the data
		if ((flags & 8) == 8) {
			return dataStart;
		}
		
		this.source.seek(headerStart + 14L);
		if (entry.getCrc() != (this.readInt() & 0xFFFFFFFFL)) {
			this.handleError(false, new ZipException(101, "CRC mismatch"), index);
		}

		long storedCompressedSize = this.readInt() & 0xFFFFFFFFL;
		long storedSize = this.readInt() & 0xFFFFFFFFL;
		if (storedCompressedSize != 0xFFFFFFFFL) {
			compressedSize = storedCompressedSize;
		}

		if (storedSize != 0xFFFFFFFFL) {
			size = storedSize;
		}

		// If either local size is saturated, both sizes are taken from the local Zip64 field.
		if (storedCompressedSize == 0xFFFFFFFFL || storedSize == 0xFFFFFFFFL) {
			this.source.seek(headerStart + 30L + nameLength);
			byte[] extra = new byte[extraLength];

			for(int i = 0; i < extraLength; ++i) {
				extra[i] = this.source.readByte();
			}
			
			ZipEntryInfo zip64Sizes = this.readZip64LocalExtra(extra);
			compressedSize = zip64Sizes.getCompressedSize();
			size = zip64Sizes.getSize();
		}

		if (size != entry.getSize()) {
			this.handleError(false, new ZipException(101, "Decompressed size mismatch in local header"), index);
		}

		if (compressedSize != entry.getCompressedSize()) {
			this.handleError(false, new ZipException(101, "Compressed size mismatch in local header"), index);
		}

		return dataStart;
	}

	/**
	 * Layers streams from the inside out: a RangeInputStream over exactly the compressed bytes,
	 * then a decryption stream if needed, then a decoder picked by method. The CRC is passed to
	 * the decoders, which get verifyCrc false when the entry ignores CRCs.
	 */
	public InputStream getInputStream(int index) throws IOException {
		if(this.entries != null) {
			ZipEntryInfo entry = this.getEntry(index);
			long dataOffset = this.verifyLocalHeader(entry, index);
			int method = entry.getCompressionMethod();
			InputStream stream = new RangeInputStream(this.source, dataOffset, entry.getCompressedSize());
			if (entry.isEncrypted()) {
				if (this.password.length == 0) {
					throw new ZipException(105, "A password is required, but was not supplied.");
				}

				// AES is checked first, then strong encryption; traditional decryption is the
				// fallback and uses the CRC and DOS time.
				if (entry.isAes()) {
					stream = new AesDecryptStream(stream, this.password, entry.getAesExtra(), entry.getCompressedSize(), this.extraFieldHandler);
				} else if (entry.isStrongEncrypted()) {
					stream = new StrongDecryptStream(stream, this.password, entry.getCompressedSize(), entry.getCrc(), entry.getSize());
				} else {
					stream = new TraditionalDecryptStream(stream, this.password, entry.getCrc(), entry.getDosTime());
				}
			}

			boolean verifyCrc = !entry.isCrcIgnored();
			
			// Methods 0 (stored), 8 (deflate), 9 (deflate64), 12 (bzip2) and 14 (LZMA) are
			// handled; any other value raises error 199.
			switch(method) {
			case 0:
				return new StoredInputStream(stream, (int)entry.getCrc(), verifyCrc);
			case 8:
				if (this.nativeInflater) {
					// an Inflater handed in is not ended by close, so it is ended here
					return new InflaterInputStream(stream, new Inflater(true)) {
						@Override
						public void close() throws IOException {
							super.close();
							this.inf.end();
						}
					};
				}
				return new DecoderInputStream(stream, new DeflateDecoder(), 4096, (int)entry.getCrc(), verifyCrc);
			case 9:
				return new DecoderInputStream(stream, new Deflate64Decoder(), 4096, (int)entry.getCrc(), verifyCrc);
			case 12:
				return new Bzip2InputStream(stream, new Bzip2Decoder(), 4096, (int)entry.getCrc(), verifyCrc);
			case 14:
				return new DecoderInputStream(stream, new LzmaDecoder(entry.getCompressedSize()), 4096, (int)entry.getCrc(), verifyCrc);
			default:
				throw new ZipException(199, "Unsupported compression method");
			}
		} else {
			throw new ZipException(199, "Zip file has closed");
		}
	}

	public void suspend() throws IOException {
		// Closes the source. For a file-backed source it also records the file's modification time
		// so reopen can tell whether the file changed.
		this.source.close();
		this.suspended = true;
		if (!this.source.isFile()) {
			return;
		}

		File file = new File(this.fileName);
		this.lastModified = file.lastModified();
	}

	public void resume() throws IOException {
		// Clears the suspended flag if it is set and otherwise closes the source; in both cases
		// the recorded modification time is reset to 0.
		if (this.suspended) {
			this.suspended = false;
		} else {
			this.source.close();
		}

		this.lastModified = 0L;
	}

	public void reopen() throws IOException {
		// Only file-backed sources are reopened. A new handle is always opened, but the directory
		// is parsed again only when the modification time differs; after resume has set it to 0,
		// any file whose timestamp is not zero is parsed again.
		if (this.source.isFile()) {
			this.suspended = false;
			File file = new File(this.fileName);
			this.source = new RandomAccessSource(file, "r");
			if (this.lastModified != file.lastModified()) {
				// entries is cleared first, so if the reparse fails getInputStream reports the
				// archive as closed.
				this.entries = null;

				try {
					this.readCentralDirectory();
				} catch (IOException e) {
					this.source.close();
					throw e;
				}
			}
		}
	}
	
}
