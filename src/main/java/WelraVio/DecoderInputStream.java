package WelraVio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a compressed entry: decompresses through the decoder and, when verifying, checks the
 * CRC-32 of what it returns at the end. The compressed data is read through a buffer of bufferSize
 * bytes.
 */
public class DecoderInputStream extends StoredInputStream
{
	public DecoderInputStream(InputStream in, ZipDecoder decoder, int bufferSize, int crc, boolean verifyCrc) throws IOException {
		// The buffer sits under the decoder. The CRC is computed over the decoded output.
		super(decoder.decode(new BufferedInputStream(in, bufferSize)), crc, verifyCrc);
	}
}
