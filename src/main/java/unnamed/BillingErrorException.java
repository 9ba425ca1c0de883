package unnamed;

/**
 * Holds the server's error code besides the exception message.
 */
public final class BillingErrorException extends Exception {

  public BillingErrorException(String message, String errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  String errorCode;
}
