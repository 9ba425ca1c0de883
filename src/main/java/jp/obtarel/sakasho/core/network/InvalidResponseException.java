package jp.obtarel.sakasho.core.network;

/**
 * Thrown when a response fails verification (its reqid or signature does not match the request) or
 * cannot be decoded; the native library throws it by this name.
 */
public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The native library throws this class by name, so renaming or moving it breaks that throw.
     */
    public InvalidResponseException(String message) {
        super(message);
    }
}
