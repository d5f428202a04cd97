package WelraVio;

/**
 * The context an expression function is evaluated in.
 */
public class EvalContext
{
}
