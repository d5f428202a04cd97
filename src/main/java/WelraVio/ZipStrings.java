/*
 * Wraps the String constructors for three charset choices and copies byte ranges.
 */
package WelraVio;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns the bytes of names and comments in a ZIP archive into strings.
 */
public class ZipStrings
{
	public static String fromUtf8(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static String fromDefaultCharset(byte[] data) {
		return new String(data, Charset.defaultCharset());
	}

	public static String fromCharset(byte[] data, String charsetName) throws UnsupportedEncodingException {
		return new String(data, charsetName);
	}

	public static byte[] slice(byte[] data, int offset, int length) {
		// Pads with zero bytes when offset plus length passes the array's end, and throws when
		// offset itself lies beyond it.
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
