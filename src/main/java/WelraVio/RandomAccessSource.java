/*
 * Reads an archive by position from one of two backings. With a file, every read, seek, position
 * and length call goes to RandomAccessFile. With memory, the class keeps its own position into the
 * byte array. A source built from a stream holds no data until loadFully has read it, so loadFully
 * must be called before any read, seek or length call on such a source.
 */
package WelraVio;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * The bytes of an archive, read at any position: from a file, or from memory (a byte array, or a
 * stream read whole by loadFully()).
 */
public class RandomAccessSource
{
	private final RandomAccessFile file;
	private InputStream stream;
	private byte[] data;
	/**
	 * Used only when there is no file.
	 */
	private long position;

	public RandomAccessSource(File file, String mode) throws FileNotFoundException {
		this.file = new RandomAccessFile(file, mode);
	}

	public RandomAccessSource(byte[] data) {
		this.file = null;
		this.data = data;
	}

	public RandomAccessSource(InputStream stream) {
		this.file = null;
		this.stream = stream;
	}

	public void loadFully() throws IOException {
		this.data = this.stream.readAllBytes();
		this.stream = null;
	}

	public byte readByte() throws IOException {
		if (this.file != null) {
			return this.file.readByte();
		}
		// Past the end in memory throws EOFException and leaves the position where it was.
		if (this.position >= this.data.length) {
			throw new EOFException();
		}
		return this.data[(int)this.position++];
	}

	public void readFully(byte[] buffer, int offset, int length) throws IOException {
		if (this.file != null) {
			this.file.readFully(buffer, offset, length);
			return;
		}
		// Copying is all or nothing: a short array throws before any byte is copied or the
		// position moves.
		if (this.position + length > this.data.length) {
			throw new EOFException();
		}
		System.arraycopy(this.data, (int)this.position, buffer, offset, length);
		this.position += length;
	}

	public void seek(long position) throws IOException {
		if (this.file != null) {
			this.file.seek(position);
		} else if (position < 0) {
			throw new IOException("Negative seek offset");
		} else {
			// Seeking past the end is accepted in memory; the next read then throws EOFException.
			this.position = position;
		}
	}

	public long getPosition() throws IOException {
		return this.file != null ? this.file.getFilePointer() : this.position;
	}

	public long length() throws IOException {
		return this.file != null ? this.file.length() : this.data.length;
	}

	/**
	 * In memory mode there is nothing to close, and the data stays readable.
	 */
	public void close() throws IOException {
		if (this.file != null) {
			this.file.close();
		}
	}

	public boolean isFile() {
		return this.file != null;
	}
}
