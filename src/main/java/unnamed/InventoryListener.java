/*
 * Callback that receives a billing result together with SKU details keyed by SKU.
 */
package unnamed;

import java.util.Map;

public interface InventoryListener {
	public void onInventory(IabResult result, Map<String, SkuDetails> skuDetailsMap);
}
