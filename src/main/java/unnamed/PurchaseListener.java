package unnamed;

/**
 * Receives the outcome of a purchase as a BillingResult.
 */
public interface PurchaseListener {
	public void onResult(BillingResult result);
}
