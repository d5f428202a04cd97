/*
 * Wraps the given stream in a commons-compress bzip2 decoder that pulls compressed bytes on
 * demand.
 */
package WelraVio;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Decodes bzip2 (method 12) with commons-compress.
 */
public class Bzip2Decoder implements ZipDecoder
{
	@Override
	public InputStream decode(InputStream compressed) throws IOException {
		return new BZip2CompressorInputStream(compressed);
	}
}
