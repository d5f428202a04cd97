package WelraVio;

import java.io.IOException;

/**
 * The bytes of one range of a RandomAccessSource. The source is shared, so the stream keeps its
 * own position and seeks to it before each read.
 */
public class RangeInputStream extends ChunkInputStream
{
	private final RandomAccessSource source;
	private long position;
	private long remaining;

	public RangeInputStream(RandomAccessSource source, long offset, long length) {
		this.source = source;
		this.position = offset;
		this.remaining = length;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (this.remaining <= 0) {
			return -1;
		}
		int count = (int)Math.min(length, this.remaining);
		// Seeking every time lets several range streams take turns on one source.
		this.source.seek(this.position);
		// readFully throws EOFException when the source ends before the range does, rather than
		// returning a short count.
		this.source.readFully(buffer, offset, count);
		this.position += count;
		this.remaining -= count;
		return count;
	}
}
