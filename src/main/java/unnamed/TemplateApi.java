/*
 * Requests the rendered form of a template by key, after checking the key and URL-encoding it into
 * /v1/template/<key>/rendered.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class TemplateApi {

    private static final String TAG = TemplateApi.class.getSimpleName();

    public static void renderTemplate(String templateKey, ResponseCallback responseDelegate) {

        try {
            // A failed check reaches the callback as ILLEGAL_ARGUMENT, and no request is made.
            ParamValidator.checkStringNotEmpty(templateKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        String encodedKey = UrlEncoder.urlEncode(templateKey);
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/template/" + encodedKey + "/rendered";
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }


    private TemplateApi() {
    }
}
