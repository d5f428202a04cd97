package WelraVio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.tukaani.xz.LZMAInputStream;

/**
 * Decodes LZMA (method 14) with xz. The data is a 2-byte version, a 2-byte properties size, the 5
 * properties bytes, then raw LZMA data. The uncompressed size is not known here, so the LZMA data
 * must end with an end marker (flag bit 1), as 7-Zip and Python write it by default.
 */
public class LzmaDecoder implements ZipDecoder
{
	/**
	 * The compressed size is not needed: the end marker ends the data, and the stream given to
	 * decode() ends with the entry.
	 */
	public LzmaDecoder(long compressedSize) {
	}

	@Override
	public InputStream decode(InputStream compressed) throws IOException {
		byte[] header = new byte[9];
		// readFully throws EOFException when fewer than 9 bytes are present.
		new DataInputStream(compressed).readFully(header);
		// Bytes 5 to 8 are the little-endian dictionary size. The byte at 4 holds the lc/lp/pb
		// properties. Bytes 0 to 3 are not checked.
		int dictSize = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(5);
		// -1 means the size is unknown, so the stream ends at the end marker.
		return new LZMAInputStream(compressed, -1, header[4], dictSize);
	}
}
