package WelraVio;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The data of a stored entry: passes the bytes through and, when verifying, checks their CRC-32
 * at the end. DecoderInputStream does the same for decompressed data.
 */
public class StoredInputStream extends ChunkInputStream
{
	private final InputStream in;
	private final CRC32 actualCrc = new CRC32();
	private final int crc;
	private final boolean verifyCrc;

	public StoredInputStream(InputStream in, int crc, boolean verifyCrc) {
		this.in = in;
		this.crc = crc;
		this.verifyCrc = verifyCrc;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = this.in.read(buffer, offset, length);
		// A count of 0 changes nothing.
		if (count > 0) {
			this.actualCrc.update(buffer, offset, count);
		} else if (count < 0 && this.verifyCrc && (int)this.actualCrc.getValue() != this.crc) {
			throw new ZipException(101, "CRC mismatch");
		}
		return count;
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}
}
