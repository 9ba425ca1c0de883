/*
 * Fetches master groups, either all of them or those named by a list of keys, and passes the
 * response to the caller's callback through CookedResponseDelegate. A key list that fails
 * validation is reported as ILLEGAL_ARGUMENT, and no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class MasterGroupApi {

    private static final String TAG = MasterGroupApi.class.getSimpleName();


    public static void getAllMasterGroups(ResponseCallback responseDelegate) {
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/master_groups";
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void getMasterGroups(String[] groupKeys, ResponseCallback responseDelegate) {

        try {
            ParamValidator.checkStringArrayNotEmpty(groupKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // Keys are encoded one by one and joined with commas into the path, for example
        // /v1/master_groups/<a>,<b>.
        String encodedKeys = UrlEncoder.joinUrlEncoded(groupKeys, ",");
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/master_groups/" + encodedKeys;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }


    private MasterGroupApi() {
    }
}
