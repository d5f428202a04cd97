package WelraVio;

import java.io.IOException;

/**
 * Told of each problem ZipArchive finds in a local header. Setting ignore[0] lets reading go on;
 * leaving it false makes ZipArchive throw the error.
 */
public interface ErrorListener
{
	/**
	 * ignore is a one-element array so that the listener can hand its decision back.
	 */
	void onError(String message, int code, int index, String fileName, boolean[] ignore) throws IOException;
}
