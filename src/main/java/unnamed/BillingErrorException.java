package unnamed;

/**
 * Holds a second message besides the exception message.
 */
public final class BillingErrorException extends Exception {

  public BillingErrorException(String s, String message2) {
    super(s);
    message = message2;
  }

  String message;
}
