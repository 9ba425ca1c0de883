/*
 * Fetches master data, schedules, and glob searches over masters. Each method checks its
 * arguments, builds a path with URL-encoded keys, and sends a request whose response goes to the
 * caller's callback. getMasters and searchMasters ask for compressed results and use
 * CompressionAwareDelegate, while the others use CookedResponseDelegate. Invalid arguments are
 * reported as ILLEGAL_ARGUMENT, and nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class MasterApi {

    private static final String TAG = MasterApi.class.getSimpleName();

    public static void getMasters(String[] masterKeys, ResponseCallback responseDelegate) {
        SakashoSystem.getLogTag();

        try {
            ParamValidator.checkStringArrayNotEmpty(masterKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // Each key is encoded and the results are joined with commas, so several masters are
        // requested in one call.
        String encodedKeys = UrlEncoder.joinUrlEncoded(masterKeys, ",");
        SakashoRequest sakashoRequest = new SakashoRequest();
        // In this class the compression flag and CompressionAwareDelegate always go together: both
        // compressed calls use that delegate, and no uncompressed call does.
        sakashoRequest.apiPath = "/v4/master/" + encodedKeys + "?with_compression=true";
        sakashoRequest.send(new CompressionAwareDelegate(responseDelegate));
    }

    public static void getMaster(String masterKey, int id, ResponseCallback responseDelegate) {

        try {
            ParamValidator.checkStringNotEmpty(masterKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        String encodedKey = UrlEncoder.urlEncode(masterKey);
        SakashoRequest sakashoRequest = new SakashoRequest();
        // For id 5 the path is /v4/master/<encoded key>/single/5.
        sakashoRequest.apiPath = "/v4/master/" + encodedKey + "/single/" + id;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void getMasterMultiple(String masterKey, int[] ids, ResponseCallback responseDelegate) {
        try {
            ParamValidator.checkStringNotEmpty(masterKey);
            ParamValidator.checkIntArrayNotEmpty(ids);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/v4/master");
        sb.append('/');
        sb.append(UrlEncoder.urlEncode(masterKey));
        sb.append("/multiple/");
        // Ids are joined by commas with no leading comma, so {3, 7} gives /multiple/3,7.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void getSchedules(Integer label, ResponseCallback responseDelegate) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v2/schedules");
        // A null label leaves the query out, giving /v2/schedules; a label of 3 gives
        // /v2/schedules?label=3.
        if (label != null) {
            sb.append("?label=");
            sb.append(label);
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void searchMasters(String query, Boolean onlyPermitted, ResponseCallback responseDelegate) {
        try {
            ParamValidator.checkStringNotEmpty(query);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder sb = new StringBuilder("/v2/masters_with_glob?q=");
        // A query with onlyPermitted true yields
        // /v2/masters_with_glob?q=<encoded>&with_compression=true&only_permitted=true.
        sb.append(UrlEncoder.urlEncode(query));
        sb.append("&with_compression=true");
        // A null onlyPermitted counts as false.
        if (Boolean.TRUE.equals(onlyPermitted)) {
            sb.append("&only_permitted=true");
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.send(new CompressionAwareDelegate(responseDelegate));
    }

    private MasterApi() {
    }
}
