package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases Play reports as owned, keyed by sku. Only purchases whose signature checked out are
 * added.
 */
public final class InventoryData {
    /**
     * Insertion order is kept, so getSkus lists in-app purchases before subscriptions, each in
     * Play's order.
     */
    private final Map<String, PurchaseData> purchases = new LinkedHashMap<String, PurchaseData>();

    public PurchaseData getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<String> getSkus() {
        // A copy: callers cannot change the inventory through it.
        return new ArrayList<String>(purchases.keySet());
    }

    void addPurchase(PurchaseData purchase) {
        // The same sku again replaces the purchase but keeps its first position.
        purchases.put(purchase.productId, purchase);
    }

    @Override
    public String toString() {
        return "InventoryData:" + purchases.values();
    }
}
