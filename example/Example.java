/*
 * Opens the ZIP file named by the first argument and, when a second argument is given, sets it as
 * the password in UTF-8 bytes. For each entry index it opens the entry's stream, reads it to the
 * end into one reused buffer and prints the name, both sizes and the bytes read. It then converts
 * one text value to a JDBC TIMESTAMP with a converter built from default Settings, and formats the
 * same text with DateFormatFunction.
 */
import WelraVio.DateFormatFunction;
import WelraVio.ErrorListener;
import WelraVio.EvalContext;
import WelraVio.Settings;
import WelraVio.ValueConverter2;
import WelraVio.ZipArchive;
import WelraVio.ZipEntryInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * Lists a ZIP archive and reads every entry to its end (which checks its CRC), then shows one
 * text-to-TIMESTAMP conversion and one DATE_FORMAT result.
 *
 * Run: java -cp "target/classes:target/lib/*" example/Example.java some.zip [password]
 */
public class Example
{
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Example <archive.zip> [password]");
			System.exit(2);
		}

		// The listener prints each problem with its entry index but never sets ignore[0], so
		// ZipArchive goes on to throw the error after it is printed.
		ErrorListener listener = (message, code, index, fileName, ignore) ->
				System.out.println("  entry " + index + ": " + message + (ignore[0] ? " (ignored)" : ""));
		ZipArchive archive = new ZipArchive(args[0], "", listener, false);
		if (args.length > 1) {
			archive.setPassword(args[1].getBytes(StandardCharsets.UTF_8));
		}

		System.out.printf("%-40s %12s %12s%n", "name", "size", "compressed");
		byte[] buffer = new byte[8192];
		for (int i = 0; i < archive.entryCount; i++) {
			ZipEntryInfo entry = archive.getEntry(i);
			long read = 0;
			try (InputStream in = archive.getInputStream(i)) {
				// A read that returns zero or less ends the loop, and the running total is what
				// the final column shows.
				for (int n; (n = in.read(buffer)) > 0; ) {
					read += n;
				}
			}
			System.out.printf("%-40s %12d %12d  read %d bytes%n", entry.getName(), entry.getSize(), entry.getCompressedSize(), read);
		}
		archive.suspend();

		ValueConverter2 converter = ValueConverter2.fromSettings(new Settings());
		Object timestamp = converter.convert("2024-03-05 10:20:30", Types.TIMESTAMP, 0);
		System.out.println("TIMESTAMP: " + converter.toText(timestamp));

		Object formatted = new DateFormatFunction().evaluate(new EvalContext(),
				new Object[]{"2024-03-05 10:20:30", "%W %e %b %Y, %H:%i (day %j)"});
		System.out.println("DATE_FORMAT: " + formatted);
	}
}
