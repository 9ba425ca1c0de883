package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Static entry points for the platform payment calls; all of them share one lazily created
 * PurchaseManager.
 */
public class PlatformPaymentManager {
	private static PurchaseManager iabHelper;

	/**
	 * Creates the helper on first use and fills in the public key only while it is still null, so
	 * a null key is fetched again on the next call.
	 */
	static private PurchaseManager getIabHelper() {
		if (iabHelper == null) {
			// Built with the activity current at first use; a later activity is used only after
			// dispose.
			iabHelper = new PurchaseManager(SakashoSystem.getActivity());
		}
		
		// Checked on every call, so a key that was null is fetched again until one arrives.
		if (iabHelper.getPublicKey() == null) {
			String billingKey = SakashoSystem.getBillingPublicKey();
			iabHelper.setPublicKey(billingKey);

			if (billingKey == null) {
				SakashoSystem.debugLog();
			}
		}

		SakashoSystem.debugLog();
		new StringBuilder("sakashoIabHelper.getIabPublicKey(): ").append(iabHelper.getPublicKey());

		return iabHelper;
	}

	/**
	 * Runs the SKU details request on a worker task against the google payment path.
	 */
	public static void getProducts(String cursor, final ResponseCallback callback) {
		SkuDetailsRequest skuDetailsRequest = new SkuDetailsRequest(getIabHelper(), callback);
		SakashoSystem.debugLog();
		new StringBuilder("execute() this: ").append(skuDetailsRequest);
		// The cursor is handed to the task unchanged.
		SakashoSystem.runBlockingTask(new SkuDetailsRequestTask(skuDetailsRequest, "/v1/platform_payment/google", cursor));
	}

	/**
	 * 商品購入を行います
	 *
	 * @param sku Sku of a product to purchase.
	 * @param callback 商品購入の処理の完了後に呼び出される
	 */
	public static void executePurchase(final String sku, final ResponseCallback callback) {
		// Builds a PurchaseFlow whose inventory path ends in "/inventories" and hands the purchase
		// to a worker task; the task rejects it if another flow already holds the single instance.
		PurchaseFlow purchaseFlow = new PurchaseFlow(getIabHelper(), callback, "/v1/platform_payment/google");
		SakashoSystem.debugLog();
		new StringBuilder("executePurchase() sku: ").append(sku).append(", this: ").append(purchaseFlow);
		SakashoSystem.runBlockingTask(new SkuPurchaseTask(purchaseFlow, sku));
	}

	/**
	 * 未完了の購入を復元します。
	 *
	 * @param callback 復元処理の完了後に呼び出される
	 */
	public static void recoverPurchases(ResponseCallback callback) {
		// Unlike executePurchase, this calls executeRecover directly, and that call blocks until
		// the flow is finished.
		PurchaseFlow purchaseFlow = new PurchaseFlow(getIabHelper(), callback, "/v1/platform_payment/google");
		// Nothing guards against a purchase flow already in progress.
		purchaseFlow.executeRecover();
	}

	public static void fetchSubscriptionStatuses(ResponseCallback callback) {
		// No PurchaseManager is needed, so this call does not create one.
		SubscriptionStatusRequest subscriptionStatusRequest = new SubscriptionStatusRequest(callback);
		SakashoSystem.runBlockingTask(new SubscriptionStatusTask(subscriptionStatusRequest, "/v1/platform_payment/google"));
	}

	/**
	 * システムに供給しているリソースを開放する。
	 */
	public static void dispose() {
		// Sets the field to null so that the next getIabHelper call builds a fresh helper.
		if (iabHelper != null) {
			// Disposed before the reference is dropped, so the old helper releases what it holds.
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	/**
	 * 課金履歴を取得します。
	 *
	 * @param year 年
	 * @param month 月
	 * @param callback 履歴取得処理の完了後に呼び出される
	 */
	public static void fetchPaymentHistories(int year, int month, ResponseCallback callback) {
		SakashoRequest req = new SakashoRequest();
		// Year and month go into the query string exactly as given; they are not range-checked.
		req.apiPath = "/v1/platform_payment/payment_histories?year=" + year + "&month=" + month;
		// The month is not zero-padded: 3 gives "month=3", not "month=03".
		req.httpMethod = SakashoRequest.HttpMethod.GET;
		req.send(new CookedResponseDelegate(callback));
	}

	/**
	 * 商品が購入された回数を取得します。
	 *
	 * @param sku Sku of a product to purchase.
	 * @param callback 処理の完了後に呼び出される
	 */
	public static void fetchPurchasedCount(String sku, ResponseCallback callback) {
		// An empty or invalid sku is reported through the callback as ILLEGAL_ARGUMENT, and no
		// request is sent.
		try {
			ParamValidator.checkStringNotEmpty(sku);
		} catch (IllegalArgumentException e) {
			// No data goes with the error.
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		// The sku is URL-encoded so it can stand as a single path segment.
		String encodedSku = "/" + UrlEncoder.urlEncode(sku);

		SakashoRequest req = new SakashoRequest();
		req.apiPath = "/v1/platform_payment/purchased_count" + encodedSku;
		req.httpMethod = SakashoRequest.HttpMethod.GET;
		req.send(new CookedResponseDelegate(callback));
	}

}
