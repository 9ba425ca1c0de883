/*
 * Sends login-bonus requests for a list of ids joined by commas into the path: one reads their
 * status, the other sends httpMethod 1 with no body to the bare id path. Both report
 * ILLEGAL_ARGUMENT and send nothing when ParamValidator rejects the id array.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class LoginBonusApi {
    public static void getLoginBonusStatus(int[] loginBonusIds, ResponseCallback callback) {
        try {
            ParamValidator.checkIntArrayNotEmpty(loginBonusIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/login_bonuses/");
        // Example: ids {3, 7} build /v1/login_bonuses/3,7/status; a comma goes before every id
        // except the first.
        for (int i = 0; i < loginBonusIds.length; ++i) {
            if (i > 0) {
                apiPath.append(',');
            }
            apiPath.append(loginBonusIds[i]);
        }
        apiPath.append("/status");

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath.toString();
        sRequest.send(new CookedResponseDelegate(callback));
    }

    public static void incrementLoginCount(int[] loginBonusIds, ResponseCallback callback) {
        try {
            ParamValidator.checkIntArrayNotEmpty(loginBonusIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/login_bonuses/");
        // Same join without the /status suffix, so {3, 7} builds /v1/login_bonuses/3,7.
        for (int i = 0; i < loginBonusIds.length; ++i) {
            if (i > 0) {
                apiPath.append(',');
            }
            apiPath.append(loginBonusIds[i]);
        }

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath.toString();
        sRequest.httpMethod = 1;
        sRequest.send(new CookedResponseDelegate(callback));
    }
}
