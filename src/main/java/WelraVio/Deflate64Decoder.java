/*
 * Wraps the given stream in a commons-compress Deflate64 decoder that pulls compressed bytes on
 * demand.
 */
package WelraVio;

import java.io.InputStream;
import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream;

/**
 * Decodes Deflate64 (method 9) with commons-compress.
 */
public class Deflate64Decoder implements ZipDecoder
{
	@Override
	public InputStream decode(InputStream compressed) {
		return new Deflate64CompressorInputStream(compressed);
	}
}
