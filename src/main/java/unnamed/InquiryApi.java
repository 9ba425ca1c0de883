/*
 * Wraps the inquiry endpoints: listing a page, reading one inquiry, setting its flag, creating
 * one, and counting replies for a search query. Each call builds a path and, where needed, a JSON
 * body, and hands the response to the caller's callback through CookedResponseDelegate. Both flag
 * setters funnel into sendInquiryFlag. Argument problems are reported as ILLEGAL_ARGUMENT without
 * sending anything.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryApi {

    private static final String TAG = InquiryApi.class.getSimpleName();

    public static void getInquiries(int page, int itemsPerPage, ResponseCallback responseDelegate) {
        SakashoRequest sakashoRequest = new SakashoRequest();
        // page and itemsPerPage go into the query unchecked; for example, page 2 with 20 per page
        // gives /v1/inquiry?page=2&ipp=20.
        sakashoRequest.apiPath = "/v1/inquiry?page=" + page + "&ipp=" + itemsPerPage;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void getInquiry(int inquiryId, ResponseCallback responseDelegate) {
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/inquiry/" + inquiryId;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void setInquiryFlag(int inquiryId, int flag, ResponseCallback responseDelegate) {
        // Public callers may only send 0 or 1. The value 2 is reachable only through
        // setInquiryFlagDefault, which skips this check.
        if (flag != 0 && flag != 1) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        sendInquiryFlag(inquiryId, flag, responseDelegate);
    }

    public static void setInquiryFlagDefault(int inquiryId, ResponseCallback responseDelegate) {
        sendInquiryFlag(inquiryId, 2, responseDelegate);
    }

    /**
     * Shared body of both flag setters: it sends {"flag": flag} to /v1/inquiry/<id> with
     * httpMethod 2.
     */
    private static void sendInquiryFlag(int inquiryId, int flag, ResponseCallback responseDelegate) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/inquiry");
        sb.append('/');
        sb.append(inquiryId);
        JSONObject json = new JSONObject();
        try {
            json.put("flag", flag);
            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = sb.toString();
            sakashoRequest.httpMethod = 2;
            sakashoRequest.requestBody = new CookedRequestBody(json.toString());
            sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
        } catch (JSONException e) {
            // Unlike the validation paths, a JSON failure here is thrown to the caller as a
            // RuntimeException instead of being reported on the callback.
            throw new RuntimeException("System error", e);
        }
    }

    public static void createInquiry(String subject, String body, Integer uid, ResponseCallback responseDelegate) {
        // Only null is rejected; empty subject or body strings pass through to the server.
        if (subject == null || body == null) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // uid is optional, and when it is null the key is left out of the body entirely.
            if (uid != null) {
                json.put("uid", uid.intValue());
            }
            json.put("subject", subject);
            json.put("body", body);
            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = "/v1/inquiry";
            sakashoRequest.httpMethod = 1;
            sakashoRequest.requestBody = new CookedRequestBody(json.toString());
            sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
        } catch (JSONException e) {
            throw new RuntimeException("System error", e);
        }
    }

    public static void getInquiryReplyCount(String searchQuery, ResponseCallback responseDelegate) {

        try {
            ParamValidator.checkStringNotEmpty(searchQuery);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // The query is encoded because it is placed directly into the URL's query string after
        // search_query=.
        String encodedQuery = UrlEncoder.urlEncode(searchQuery);
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = "/v1/inquiry/num_replies?search_query=" + encodedQuery;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    private InquiryApi() {
    }
}
