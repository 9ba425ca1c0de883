package unnamed;

/**
 * Receives the outcome of a purchase as a IabResult.
 */
public interface PurchaseListener {
	public void onResult(IabResult result);
}
