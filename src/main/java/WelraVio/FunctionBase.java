package WelraVio;

/**
 * Base of the expression functions: the name, the SQL type of the result and the number of
 * arguments taken.
 */
public abstract class FunctionBase
{
	private final String name;
	private final int resultType;
	private final int minArgs;
	private final int maxArgs;

	protected FunctionBase(String name, int resultType, int minArgs, int maxArgs) {
		this.name = name;
		this.resultType = resultType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	protected void checkArguments(Object[] args) throws Exception {
		// A null argument array counts as no arguments.
		int count = args == null ? 0 : args.length;
		if (count < this.minArgs || count > this.maxArgs) {
			// An example message: "The function X takes from 2 to 2 arguments, but 3 were given."
			throw ExpressionException.create("Function", "The function {0} takes from {1} to {2} arguments, but {3} were given.",
					new Object[]{this.name, this.minArgs, this.maxArgs, count});
		}
	}

	protected boolean isNull(Object value) {
		return value == null;
	}
}
