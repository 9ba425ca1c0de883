/*
 * Checked exception carrying an IabResult built from a code and message; the result's message
 * becomes the exception message, and the result stays in error.
 */
package unnamed;

public final class ApiErrorException extends Exception {

	private ApiErrorException(IabResult result)
	{
		this(result, null);
	}
	
	public ApiErrorException(int code, String message)
	{
		this(new IabResult(code, message));
	}
	
	private ApiErrorException(IabResult result, Exception cause)
	{
		super(result.message, cause);
		error = result;
	}
	
	public ApiErrorException(int code, String message, Exception cause)
	{
		this(new IabResult(code, message), cause);
	}
	
	IabResult error;
}
