/*
 * Reads the opinion categories and posts an opinion message, sending the message and category id
 * as a JSON body. Responses reach the caller's callback through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionApi {

    private static final String TAG = OpinionApi.class.getSimpleName();

    public static void getOpinionCategories(ResponseCallback responseDelegate) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/opinion/categories");

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void postOpinion(Integer categoryId, String message, ResponseCallback responseDelegate) {
        // Neither argument is checked here. A JSON build failure is reported on the callback as a
        // plain error message, and no request is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("category_id", categoryId);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(responseDelegate, "Can't make JSON.");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/opinion/messages");

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        // Sent with httpMethod 1, the same value that createInquiry uses.
        sakashoRequest.httpMethod = 1;
        sakashoRequest.requestBody = new CookedRequestBody(json.toString());
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    private OpinionApi() {
    }
}
