/*
 * Holds two values through the base class and marks the pair as type 1.
 */
package WelraVio;

public class ArchiveCell extends ArchiveBase
{

	public ArchiveCell(Object first, Object second) {
		super(first, second);
		this.setType(1);
	}
}
