/*
 * Holds an error code and message, set directly or copied from an ErrorCode. It prints as
 * "code:message", so code 500 with message "x" gives "500:x".
 */
package unnamed;

/**
 * SakashoError.
 */
public final class SakashoError {

    public int code;
    public String message;

    /**
     * Leaves code 0 and message null, which prints as "0:null".
     */
    public SakashoError() {
    }

    public SakashoError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public SakashoError(final ErrorCode errorCode) {
        this.code = errorCode.code;
        this.message = errorCode.message;
    }

    /**
     * Sets the same fields as the one-argument ErrorCode constructor; the byte argument does not
     * change them.
     */
    public SakashoError(final ErrorCode errorCode, byte ignored) {
        this.code = errorCode.code;
        this.message = errorCode.message;
    }

    @Override
    public String toString() {
        return new StringBuilder(Integer.toString(code)).append(":").append(message).toString();
    }
}
