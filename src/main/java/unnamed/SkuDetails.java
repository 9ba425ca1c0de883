package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one product entry from a JSON string; missing fields become empty strings, or 0 for the
 * price.
 */
public final class SkuDetails {

    // The item type passed to the constructor.
    String itemType = null;

    // Raw JSON of this product.
    String json = null;

    // Product ID.
    String productId = null;

    // Type of item.
    String type = null;

    // Price with currency symbol.
    public String price = null;

    // Price in micro-units.
    public long priceAmountMicros = 0;

    // Price currency code.
    public String priceCurrencyCode = null;

    // Product title.
    public String title = null;

    // Product description.
    public String description = null;

    public SkuDetails(
        String itemType,
        String jsonSkuDetails
    ) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        // Throws JSONException only when the whole string is not a JSON object.
        JSONObject jo = new JSONObject(json);
        productId = jo.optString("productId");
        type = jo.optString("type");
        price = jo.optString("price");
        // Micro-units are millionths of the currency unit, so 1990000 means 1.99.
        priceAmountMicros = jo.optLong("price_amount_micros");
        priceCurrencyCode = jo.optString("price_currency_code");
        title = jo.optString("title");
        description = jo.optString("description");
    }

    @Override
    public String toString() {
        // Echoes the raw JSON, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
