/*
 * Fetches players by numeric ids and string keys in one request; both arrays must pass
 * ParamValidator, or ILLEGAL_ARGUMENT is reported and no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class PlayerApi {
    public static void getPlayers(int[] playerIds, String[] playerKeys, ResponseCallback callback) {
        StringBuilder apiPath = new StringBuilder();

        try {
            ParamValidator.checkIntArrayNotEmpty(playerIds);
            ParamValidator.checkStringArrayNotEmpty(playerKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        apiPath.append("/v1/player/");
        for (int i = 0; i < playerIds.length; ++i) {
            if (i > 0) {
                apiPath.append(',');
            }
            apiPath.append(playerIds[i]);
        }
        // Ids are comma-joined here, then the keys go through UrlEncoder.joinUrlEncoded with ',';
        // e.g. ids {1, 2} start the path /v1/player/1,2/.
        apiPath.append('/').append(UrlEncoder.joinUrlEncoded(playerKeys, ","));
        
        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath.toString();
        sRequest.send(new CookedResponseDelegate(callback));
    }
}
