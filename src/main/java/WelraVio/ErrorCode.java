/*
 * One constant passed to ErrorFactory, which never puts it in an exception.
 */
package WelraVio;

public enum ErrorCode
{
	CORE
}
