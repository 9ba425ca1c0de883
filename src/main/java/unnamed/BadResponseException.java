/*
 * Unchecked-free exception with an optional message describing a bad response.
 */
package unnamed;

public final class BadResponseException extends Exception {
    private static final long serialVersionUID = 1L;
	
	public BadResponseException() {}
	public BadResponseException(String c) { super(c); }
}
