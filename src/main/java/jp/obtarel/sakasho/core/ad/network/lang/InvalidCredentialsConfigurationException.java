package jp.obtarel.sakasho.core.ad.network.lang;

/**
 * Thrown when the OAuth credentials given to a client lack a consumer key or secret.
 */
public class InvalidCredentialsConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message, so the type alone names the failure.
	 */
	public InvalidCredentialsConfigurationException() {
		super();
	}
}
