/*
 * Fetches a player token from /v1/game_server_linkage/player_token and hands the reply to the
 * caller's callback through a CookedResponseDelegate; the class has just this one static entry
 * point.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class PlayerTokenApi {

    private final static String TAG = PlayerTokenApi.class.getSimpleName();

    private PlayerTokenApi() {

    }

    static public void fetchPlayerToken(ResponseCallback callback) {
        StringBuilder apiPath = new StringBuilder().append("/v1/game_server_linkage").append("/player_token");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 1;

        CookedResponseDelegate respDelegate = new CookedResponseDelegate(callback);
        request.send(respDelegate);
    }

}
