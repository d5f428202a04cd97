package WelraVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that reads in chunks: a single byte is read through read(byte[], int, int).
 */
public abstract class ChunkInputStream extends InputStream
{
	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		// The mask gives 0 to 255, so a 0xFF byte is never taken for end of stream (-1).
		return this.read(one, 0, 1) < 0 ? -1 : one[0] & 255;
	}
}
