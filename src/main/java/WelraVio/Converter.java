package WelraVio;

/**
 * Converts values to the Java object of a JDBC SQL type, and formats values as text.
 */
public interface Converter
{
	/**
	 * sqlType is a java.sql.Types constant, such as the Types.TIMESTAMP that Example passes.
	 */
	Object convert(Object value, int sqlType, int scale) throws ConversionException;

	String toText(Object value);
}
