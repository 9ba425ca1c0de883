/*
 * Signals that billing setup or a store query failed, with a message only.
 */
package unnamed;

public final class BillingQueryException extends Exception {

  public BillingQueryException(String message) {
    super(message);
  }
}
