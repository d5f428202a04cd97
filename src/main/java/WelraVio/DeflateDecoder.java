package WelraVio;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Decodes deflate (method 8): raw deflate data, without a zlib header.
 */
public class DeflateDecoder implements ZipDecoder
{
	@Override
	public InputStream decode(InputStream compressed) {
		// true selects raw deflate, because ZIP entries carry no zlib header or Adler-32 trailer.
		return new InflaterInputStream(compressed, new Inflater(true));
	}
}
