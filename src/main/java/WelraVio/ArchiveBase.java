/*
 * Holds two values fixed at construction and an int type that stays 0 until setType changes it.
 */
package WelraVio;

/**
 * A cell of two values and a type.
 */
public class ArchiveBase
{
	private final Object first;
	private final Object second;
	private int type;

	public ArchiveBase(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return this.first;
	}

	public Object getSecond() {
		return this.second;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
