package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to ranking
 */
public class RankingApi {
    private static final String TAG = RankingApi.class.getSimpleName();

    private RankingApi() {
        super();
    }

    /**
     * Get ranking list
     *
     * @param delegate the callback object
     */
    public static void getRankings(ResponseCallback delegate) {
        String apiPath = "/v1/rankings";

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Get specified ranking
     *
     * @param masterId ranking master's id
     * @param delegate the callback object
     */
    public static void getRanking(int masterId, ResponseCallback delegate) {
        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/rankings/");
        // masterId is written as a decimal int, with no range check.
        apiPathBuilder.append(masterId);
        String apiPath = apiPathBuilder.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Get ranking around rank with around or friend_around
     *
     * @param masterId ranking master's id
     * @param rankType rank type : 0 : around , 1: friend_around
     * @param fromRank from rank
     * @param toRank to rank
     * @param delegate the callback object
     */
    public static void getRankingAround(int masterId, int rankType, int fromRank, int toRank, ResponseCallback delegate) {
        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/rankings/");
        apiPathBuilder.append(masterId);
        apiPathBuilder.append("/rank");

        // around or friend_around
        switch (rankType) {
        case 0: {
            apiPathBuilder.append("/around");
            break;
        }
        case 1: {
            apiPathBuilder.append("/friend_around");
            break;
        }
        default: {
                ErrorDispatcher.respondError(delegate, "Type is not allowed: " + rankType);
                return;
        }
        }

        // param
        apiPathBuilder.append("?from=");
        apiPathBuilder.append(fromRank);
        apiPathBuilder.append("&to=");
        apiPathBuilder.append(toRank);

        String apiPath = apiPathBuilder.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Get ranking top rank with rank/top or rank/friend_top
     *
     * @param masterId ranking master's id
     * @param rankType rank type : 0 : top , 1: friend_top
     * @param page page
     * @param ipp item per page
     * @param delegate the callback object
     */
    public static void getRankingTop(int masterId ,int rankType, int page, int ipp, ResponseCallback delegate) {
        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/rankings/");
        apiPathBuilder.append(masterId);
        apiPathBuilder.append("/rank");

        // top or friend_top
        switch (rankType) {
        case 0: {
            apiPathBuilder.append("/top");
            break;
        }
        case 1: {
            apiPathBuilder.append("/friend_top");
            break;
        }
        default: {
                ErrorDispatcher.respondError(delegate, "Type is not allowed: " + rankType);
                return;
        }
        }

        // param
        apiPathBuilder.append("?page=");
        apiPathBuilder.append(page);
        apiPathBuilder.append("&ipp=");
        apiPathBuilder.append(ipp);

        String apiPath = apiPathBuilder.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Send score to ranking api
     *
     * @param masterId ranking master's id
     * @param score score
     * @param extra extra
     * @param delegate the callback object
     */
    public static void postScore(int masterId ,double score,String extra , ResponseCallback delegate) {
        // The score is posted to the ranking path itself, with no suffix.
        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/rankings/");
        apiPathBuilder.append(masterId);

        //create json data
        JSONObject json = new JSONObject();
        try {
            // A NaN or infinite score makes put throw JSONException, which is reported as "System
            // error".
            json.put("score",score);
            // A null extra leaves the key out entirely rather than sending JSON null.
            if(extra != null){
                json.put("extra",extra);
            }
        } catch (JSONException e) {
            ErrorDispatcher.respondError(delegate, "System error");
            return;
        }

        String apiPath = apiPathBuilder.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.httpMethod = 1;
        req.requestBody = new CookedRequestBody(json.toString());
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Request the rewards of specified ranking
     *
     * @param masterId ranking master's id
     * @param delegate the callback object
     */
    public static void getRankingRewards(int masterId , ResponseCallback delegate) {
        String apiPath = "/v1/rankings/" + masterId + "/rewards";

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        // Rewards use method code 2 and send no body.
        req.httpMethod = 2;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Get ranking master information with unique key
     *
     * @param uniqueKeys unique keys
     * @param delegate the callback object
     */
    public static void getRankingMasters(String[] uniqueKeys , ResponseCallback delegate) {
        // Called only for its side effects, if any; the result is discarded.
        SakashoSystem.isDebug();

        try {
            ParamValidator.checkStringArrayNotEmpty(uniqueKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Keys are URL-encoded before joining with commas, so a comma inside a key cannot split
        // it.
        String joinedKeys = UrlEncoder.joinUrlEncoded(uniqueKeys, ",");

        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/ranking_masters/");
        apiPathBuilder.append(joinedKeys);
        String apiPath = apiPathBuilder.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Get rank for self player with unique key list
     *
     * @param uniqueKeys unique keys
     * @param delegate the callback object
     */
    public static void getMultiRankings(String[] uniqueKeys , ResponseCallback delegate) {
        try {
            ParamValidator.checkStringArrayNotEmpty(uniqueKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        String joinedKeys = UrlEncoder.joinUrlEncoded(uniqueKeys, ",");

        StringBuilder apiPathBuilder = new StringBuilder();
        // Here the joined keys go into the query string, not into a path segment.
        apiPathBuilder.append("/v1/multi_rankings/rank/self?unique_keys=");
        apiPathBuilder.append(joinedKeys);
        String apiPath = apiPathBuilder.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        // Method code 0 is set explicitly; the other GETs in this class leave the default.
        r.httpMethod = 0;
        r.send(new CookedResponseDelegate(delegate));
    }
}
