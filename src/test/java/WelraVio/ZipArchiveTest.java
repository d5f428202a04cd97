/*
 * Tests ZipArchive against the archives in the zip test resources, opened from a file name, a byte
 * array or a stream, checking entry lists, decoded bytes, name decoding and error reporting. Most
 * tests go through open, whose listener fails the test on any report, and through read, which
 * drains an entry and compares its length and CRC-32 with the directory values. list renders each
 * entry as "name size/compressed size" so a whole directory compares as one list. The corruption
 * tests flip single bits at fixed offsets in izip.zip and check the ZipException message and code,
 * or what the listener was told.
 */
package WelraVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archives are in src/test/resources/zip; make.sh there is how they were made.
 */
public class ZipArchiveTest
{
	/**
	 * Used for archives expected to be well formed: any report becomes a test failure, so the
	 * ignore flag is never consulted.
	 */
	private static final ErrorListener NO_ERRORS = (message, code, index, fileName, ignore) -> fail(message);
	private static final byte[] HELLO = "Hello, WelraVio!\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * getResource returns null for a missing file, so a resource absent from the test classpath
	 * makes toURI throw here.
	 */
	private static Path resource(String name) throws Exception {
		return Path.of(ZipArchiveTest.class.getResource("/zip/" + name).toURI());
	}

	private static ZipArchive open(String name) throws Exception {
		return open(Files.readAllBytes(resource(name)), NO_ERRORS);
	}

	private static ZipArchive open(byte[] data, ErrorListener listener) throws IOException {
		return new ZipArchive(data, "UTF-8", listener, false);
	}

	/** Reads entry i to its end, and checks its size and CRC-32 here as well. */
	private static byte[] read(ZipArchive zip, int i) throws IOException {
		byte[] data;
		// Reading to the end is what makes the archive's own CRC check run (see
		// corruptedDataOrCrcThrowsAtTheEnd); the assertions below then compare independently
		// against the entry's recorded values.
		try (InputStream in = zip.getInputStream(i)) {
			data = in.readAllBytes();
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntryInfo entry = zip.getEntry(i);
		// The entry name as the message tells which entry failed.
		assertEquals(entry.getSize(), data.length, entry.getName());
		assertEquals(entry.getCrc(), crc.getValue(), entry.getName());
		return data;
	}

	private static byte[] readAll(ZipArchive zip) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Concatenated in index order, so two archives give equal results only if their entries
		// match one by one in the same order.
		for (int i = 0; i < zip.entryCount; i++)
			all.writeBytes(read(zip, i));
		return all.toByteArray();
	}

	/** "name size/compressed size" of each entry. */
	private static List<String> list(ZipArchive zip) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < zip.entryCount; i++) {
			ZipEntryInfo entry = zip.getEntry(i);
			list.add(entry.getName() + " " + entry.getSize() + "/" + entry.getCompressedSize());
		}
		return list;
	}

	private static byte[] text() throws Exception {
		// Entry 1 of izip.zip is text.txt, 3975 bytes, the reference content other archives are
		// compared with.
		return read(open("izip.zip"), 1);
	}

	/** Entry i of 7z.zip has the given method, and holds the expected bytes. */
	private static void assertSevenZipEntry(int i, int method, byte[] expected) throws Exception {
		ZipArchive zip = open("7z.zip");
		assertEquals(method, zip.getEntry(i).getCompressionMethod());
		assertArrayEquals(expected, read(zip, i));
	}

	private static ErrorListener recording(List<String> seen, Boolean ignore) {
		return (message, code, index, fileName, ignoreResult) -> {
			// Records ignoreResult[0] as it arrived, before any override, so the list shows the
			// archive's own default for each report, e.g. "0 CRC mismatch false".
			seen.add(index + " " + message + " " + ignoreResult[0]);
			// With null the default stands; true or false replaces it.
			if (ignore != null)
				ignoreResult[0] = ignore;
		};
	}

	@Test
	void listsAndReadsFromFileBytesAndStream() throws Exception {
		byte[] data = Files.readAllBytes(resource("izip.zip"));
		ZipArchive[] zips = {
			new ZipArchive(resource("izip.zip").toString(), "UTF-8", NO_ERRORS, false),
			open(data, NO_ERRORS),
			new ZipArchive(new ByteArrayInputStream(data), "UTF-8", NO_ERRORS, false) };
		// The in-memory copy's bytes are the reference the file and stream copies must reproduce.
		byte[] fromBytes = readAll(zips[1]);
		for (ZipArchive zip : zips) {
			assertEquals(List.of("hello.txt 17/17", "text.txt 3975/660", "random.bin 2048/2048", "empty.txt 0/0",
				"sub/grüße.txt 28/28"), list(zip));
			assertArrayEquals(HELLO, read(zip, 0));
			assertArrayEquals(fromBytes, readAll(zip));
		}
	}

	@Test
	void nativeInflaterReadsTheSame() throws Exception {
		ZipArchive zip = open("izip.zip");
		byte[] builtIn = readAll(zip);
		zip.setUseNativeInflater(true);
		assertArrayEquals(builtIn, readAll(zip));
	}

	@Test
	void namesFromTheUtf8FlagTheUnicodePathOrTheEncoding() throws Exception {
		ZipArchive python = new ZipArchive(Files.readAllBytes(resource("py.zip")), "ISO-8859-1", NO_ERRORS, false);
		assertEquals(List.of("grüße/日本語.txt 11/11", "grüße.txt 25/25"), list(python));
		// Info-ZIP wrote the UTF-8 bytes of this name without the flag: the encoding given decodes it
		ZipArchive zip = new ZipArchive(Files.readAllBytes(resource("izip.zip")), "ISO-8859-1", NO_ERRORS, false);
		// Decoded as ISO-8859-1, each UTF-8 byte becomes its own char: ü (C3 BC) and ß (C3 9F)
		// turn into two chars each.
		assertEquals("sub/gr\u00c3\u00bc\u00c3\u009fe.txt", zip.getEntry(4).getName());
	}

	@Test
	void readsZip64Archive() throws Exception {
		ZipArchive zip = open("izip-zip64.zip");
		assertEquals(List.of("hello.txt 17/17", "text.txt 3975/660"), list(zip));
		assertArrayEquals(HELLO, read(zip, 0));
		assertArrayEquals(text(), read(zip, 1));
		// an 8-byte value needs 8 bytes
		assertThrows(IOException.class, () -> ZipArchive.readLongAt(new byte[7], 0));
	}

	@Test
	void findsTheDirectoryBehindPrependedData() throws Exception {
		byte[] data = Files.readAllBytes(resource("izip.zip"));
		// After 100 zero bytes the offsets recorded inside the archive no longer match positions
		// in shifted, yet listing and reading must still agree with the plain copy.
		byte[] shifted = new byte[100 + data.length];
		System.arraycopy(data, 0, shifted, 100, data.length);
		ZipArchive zip = open(shifted, NO_ERRORS);
		assertEquals(list(open(data, NO_ERRORS)), list(zip));
		assertArrayEquals(HELLO, read(zip, 0));
	}

	@Test
	void readsDeflate64() throws Exception {
		// text, 32 KiB of zeros, text: the second text is copied from beyond Deflate's 32 KiB window
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.writeBytes(text());
		expected.writeBytes(new byte[32768]);
		expected.writeBytes(text());
		// Method 9 is Deflate64; 12 and 14 below are bzip2 and LZMA, the ZIP method numbers.
		assertSevenZipEntry(1, 9, expected.toByteArray());
	}

	@Test
	void readsBzip2() throws Exception {
		assertSevenZipEntry(0, 12, text());
	}

	@Test
	void readsLzma() throws Exception {
		assertSevenZipEntry(2, 14, text());
	}

	@Test
	void reopenAfterSuspendRereadsAChangedFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("archive.zip");
		Files.copy(resource("izip.zip"), file);
		ZipArchive zip = new ZipArchive(file.toString(), "UTF-8", NO_ERRORS, false);
		// A suspend and reopen of an unchanged file must leave entries readable.
		zip.suspend();
		zip.reopen();
		assertArrayEquals(HELLO, read(zip, 0));
		long modified = file.toFile().lastModified();
		zip.suspend();
		Files.copy(resource("py.zip"), file, StandardCopyOption.REPLACE_EXISTING);
		// Moving the time 10 s ahead makes the change visible to reopen even if the copy kept the
		// same timestamp on a coarse file-system clock.
		assertTrue(file.toFile().setLastModified(modified + 10_000));
		zip.reopen();
		// py.zip's directory, so reopen reread the file rather than keeping the old entries.
		assertEquals(List.of("grüße/日本語.txt 11/11", "grüße.txt 25/25"), list(zip));
		assertEquals("Unicode Path extra field\n", new String(read(zip, 1), StandardCharsets.US_ASCII));
		zip.suspend();
	}

	@Test
	void corruptedDataOrCrcThrowsAtTheEnd() throws Exception {
		byte[] data = Files.readAllBytes(resource("izip.zip"));
		// Local header 30 bytes plus the 9-byte name hello.txt puts its data at 39; its 17 bytes
		// end at 56, where text.txt's local header starts, and 14 is the CRC offset within it.
		data[39] ^= 1; // the first data byte of the stored hello.txt
		data[56 + 14] ^= 1; // the CRC of the deflated text.txt, in its local header
		data[3009 + 16] ^= 1; // and in its central header
		ZipArchive zip = open(data, NO_ERRORS);
		// Local and central CRCs still agree for each entry, so opening succeeds and the mismatch
		// surfaces only when reading reaches the end.
		for (int i = 0; i < 2; i++) {
			InputStream in = zip.getInputStream(i);
			ZipException e = assertThrows(ZipException.class, in::readAllBytes);
			assertEquals("CRC mismatch", e.getMessage());
			assertEquals(101, e.getCode());
		}
	}

	@Test
	void localHeaderThatDisagreesGoesToTheListener() throws Exception {
		byte[] data = Files.readAllBytes(resource("izip.zip"));
		// Only the local copy changes here, so the headers disagree and the report comes at
		// getInputStream.
		data[14] ^= 1; // the CRC in the local header of hello.txt
		data[56 + 10] ^= 1; // the DOS time in the local header of text.txt
		List<String> seen = new ArrayList<>();
		// a listener that leaves ignore[0] as it comes: the CRC mismatch throws, the time mismatch is ignored
		ZipArchive zip = open(data, recording(seen, null));
		// The default for a CRC disagreement is not to ignore it, so getInputStream throws.
		assertEquals("CRC mismatch", assertThrows(ZipException.class, () -> zip.getInputStream(0)).getMessage());
		read(zip, 1);
		// A time disagreement defaults to ignored, so entry 1 still reads.
		assertEquals(List.of("0 CRC mismatch false", "1 Dos time mismatch true"), seen);
		// the listener decides
		assertArrayEquals(HELLO, read(open(data, recording(seen, true)), 0));
		ZipArchive strict = open(data, recording(seen, false));
		assertEquals("Dos time mismatch", assertThrows(ZipException.class, () -> strict.getInputStream(1)).getMessage());
	}

	@Test
	void notAZipThrowsCentralDirectoryNotFound(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("text.zip");
		Files.writeString(file, "This is a text, not a ZIP archive.\n".repeat(20));
		// An empty encoding name is passed; the failure comes from the missing directory.
		ZipException e = assertThrows(ZipException.class, () -> new ZipArchive(file.toString(), "", NO_ERRORS, false));
		assertEquals("The central directory was not found.", e.getMessage());
		assertEquals(101, e.getCode());
		// shorter than an end of central directory record
		e = assertThrows(ZipException.class, () -> open(new byte[21], NO_ERRORS));
		assertEquals("The central directory was not found.", e.getMessage());
	}

	@Test
	void unsupportedMethodThrows199() throws Exception {
		ZipArchive zip = open("7z.zip");
		// An unsupported method still lists; code 199 comes only when a stream is requested.
		assertEquals("PPMd.txt 3975/407", list(zip).get(3));
		assertEquals(199, assertThrows(ZipException.class, () -> zip.getInputStream(3)).getCode());
	}
}
