package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase: the signed purchase JSON (the receipt), its signature and the fields read from
 * it. itemType is the "inapp" or "subs" literal it was queried or bought as.
 */
public final class PurchaseData {
    final String itemType;
    final String receipt;
    final String signature;
    final String productId;
    final String developerPayload;
    final String token;

    public PurchaseData(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.receipt = json;
        this.signature = signature;
        // A receipt that is not a JSON object throws JSONException here, so no PurchaseData is
        // built for it.
        JSONObject jo = new JSONObject(json);
        // optString gives an empty string rather than null for a missing key, so these three
        // fields are never null.
        productId = jo.optString("productId");
        developerPayload = jo.optString("developerPayload");
        token = jo.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "PurchaseData(type:" + itemType + "):" + receipt;
    }
}
