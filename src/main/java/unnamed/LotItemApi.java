/*
 * Sends the normal lot item request for a lot item id and quantity and answers through the
 * callback. For example, 5 and 3 give "/v1/normal_lot_product/normal_lot_items/5?quantity=3".
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class LotItemApi {
    private LotItemApi() {
    }

    public static void getNormalLotItem(final int lotItemId, final int quantity, final ResponseCallback callback) {
        final SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v1/normal_lot_product/normal_lot_items/" + lotItemId + "?quantity=" + quantity;

        request.send(new CookedResponseDelegate(callback));
    }

}
