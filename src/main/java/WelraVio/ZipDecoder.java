package WelraVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * The decompression of one ZIP compression method, for DecoderInputStream.
 */
public interface ZipDecoder
{
	/**
	 * Wraps the compressed stream; reading the result yields the decompressed bytes.
	 */
	InputStream decode(InputStream compressed) throws IOException;
}
