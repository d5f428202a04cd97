package WelraVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a bzip2 entry (method 12).
 */
public class Bzip2InputStream extends DecoderInputStream
{
	public Bzip2InputStream(InputStream in, Bzip2Decoder decoder, int bufferSize, int crc, boolean verifyCrc) throws IOException {
		// The CRC is checked on the decompressed bytes, not the compressed ones.
		super(in, decoder, bufferSize, crc, verifyCrc);
	}
}
