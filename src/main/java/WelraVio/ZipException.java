package WelraVio;

import java.io.IOException;

/**
 * An error reading a ZIP archive. Codes: 101 format error, 105 password missing, 199 unsupported
 * or closed.
 */
public class ZipException extends IOException
{
	private final int code;

	public ZipException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * One of the codes listed on the class, such as 101.
	 */
	public int getCode() {
		return this.code;
	}
}
