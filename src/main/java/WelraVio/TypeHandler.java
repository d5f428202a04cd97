package WelraVio;

/**
 * A custom type handler that a caller can attach to a converter.
 */
public interface TypeHandler
{
}
