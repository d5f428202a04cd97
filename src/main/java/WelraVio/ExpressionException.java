/*
 * Carries only a message; create fills the {n} placeholders through MessageFormatter and ignores
 * the category.
 */
package WelraVio;

/**
 * An expression could not be evaluated.
 */
public class ExpressionException extends Exception
{
	public ExpressionException(String message) {
		super(message);
	}

	public static ExpressionException create(String category, String message, Object[] args) {
		return new ExpressionException(formatMessage(message, args));
	}

	public static String formatMessage(String pattern, Object[] args) {
		return MessageFormatter.format(pattern, args);
	}
}
