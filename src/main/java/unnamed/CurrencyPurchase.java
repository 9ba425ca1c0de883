/*
 * Holds a product id, quantity, client virtual currency id and result callback in final fields,
 * which RecoveryRunner reads when it builds a virtual-currency purchase request.
 */
package unnamed;

public class CurrencyPurchase {
    final int productId;
    final int quantity;
    final int clientVirtualCurrencyId;
    final ResponseCallback callback;

    public CurrencyPurchase(final int productId, final int quantity, final int clientVirtualCurrencyId, final ResponseCallback callback) {
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
        this.clientVirtualCurrencyId = clientVirtualCurrencyId;
    }
}
