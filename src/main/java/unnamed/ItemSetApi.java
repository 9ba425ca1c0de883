package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Cooked API for getting item set information.
 */
public class ItemSetApi {
    private ItemSetApi() {}

    /**
     * Get items in item set by itemSetId.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#ILLEGAL_ARGUMENT}: Illegal argument for api<br/>
     * 
     * @param itemSetId Id of item set. (Not null)
     * @param itemProbabilityDigits Number of placed after decimal point in probability of items included by item set. (from 0 to 8 digits)
     * @param groupKeyProbabilityDigits Number of placed after decimal point in probability of item group key. (from 0 to 8 digits)
     * @param callback Callback within the response.
     */
    public static void getItemSetItems(final String itemSetId, final int itemProbabilityDigits, final int groupKeyProbabilityDigits,
            final ResponseCallback callback) {
        // Check parameters.
        try {
            ParamValidator.checkStringNotEmpty(itemSetId);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // Both digit counts must lie in 0..8 inclusive; 9 or -1 is rejected here before any
        // request is built.
        if (itemProbabilityDigits < 0 || 8 < itemProbabilityDigits || groupKeyProbabilityDigits < 0 || 8 < groupKeyProbabilityDigits) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The id is placed in a path segment, so it is encoded first; the digit counts are ints
        // and need no encoding.
        final String encodedItemSetId = UrlEncoder.urlEncode(itemSetId);

        final SakashoRequest request = new SakashoRequest();
        // Example: itemSetId "a b" with digits 2 and 4 gives a path like
        // /v3/item_set/a%20b/items?item_probability_display_digit=2&group_key_probability_display_digit=4,
        // depending on how the encoder handles spaces.
        request.apiPath = "/v3/item_set/" + encodedItemSetId + "/items" + "?item_probability_display_digit=" + itemProbabilityDigits + "&group_key_probability_display_digit=" + groupKeyProbabilityDigits;
        request.send(new CookedResponseDelegate(callback));
    }
}
