package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * Access to ranking/RegularRanking
 */
public class RegularRankingApi {
    private static final String TAG = RegularRankingApi.class.getSimpleName();

    private RegularRankingApi() {
        super();
    }

    /**
     * Get data category from Regular Ranking
     *
     * @param page page number
     * @param ipp items per page
     * @param def delegate
     */
    public static void getCategories(int page, int ipp, ResponseCallback def) {
        // page and ipp are appended unvalidated.
        String apiPath = "/v1/regular_ranking/categories?page=" + page + "&ipp=" + ipp;

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(def));
    }

    /**
     * Get list of data  contained within a particular category.
     *
     * @param categoryKey category key
     * @param sortOrder sort order: 0 default, 1 asc, 2 desc
     * @param page page number
     * @param ipp items per page
     * @param def delegate
     */
    public static void getCategoryRanking(String categoryKey, int sortOrder, int page, int ipp, ResponseCallback def) {
        try {
            ParamValidator.checkStringNotEmpty(categoryKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(def, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // url encode
        String encodeCategoryKey = UrlEncoder.urlEncode(categoryKey);

        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/regular_ranking/categories/");
        apiPathBuilder.append(encodeCategoryKey);

        String sortBy;
        // sortOrder maps 0 to default, 1 to asc and 2 to desc; any other value gives
        // ILLEGAL_ARGUMENT.
        switch (sortOrder) {
        case 1: {
            sortBy = "asc";
            break;
        }
        case 2: {
            sortBy = "desc";
            break;
        }
        case 0: {
            sortBy = "default";
            break;
        }
        default: {
            ErrorDispatcher.respondErrorCode(def, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        }

        // The query is appended only after sortOrder is validated, so an invalid call sends
        // nothing.
        String query = "?page=" + page + "&ipp=" + ipp + "&sort_by_target_id=" + sortBy;
        apiPathBuilder.append(query);

        String apiPath = apiPathBuilder.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.send(new CookedResponseDelegate(def));
    }

    /**
     * Get list of ranking contained
     *
     * @param categoryKey category key
     * @param entryKey entry key
     * @param page page number
     * @param ipp items per page
     * @param def delegate
     */
    public static void getCategoryRankingEntry(String categoryKey, String entryKey, int page, int ipp, ResponseCallback def) {

        try {
            ParamValidator.checkStringNotEmpty(categoryKey);
            ParamValidator.checkStringNotEmpty(entryKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(def, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // url encode
        String encodeCategoryKey = UrlEncoder.urlEncode(categoryKey);
        String encodeEntryKey = UrlEncoder.urlEncode(entryKey);

        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/regular_ranking/categories/");
        apiPathBuilder.append(encodeCategoryKey);
        apiPathBuilder.append("/");
        apiPathBuilder.append(encodeEntryKey);

        String query = "?page=" + page + "&ipp=" + ipp;
        apiPathBuilder.append(query);

        String apiPath = apiPathBuilder.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.send(new CookedResponseDelegate(def));
    }

    /**
     * Get  the rank of yourself in a particular ranking contained within a category,
     * and the data ahead and behind you.
     *
     * @param categoryKey category key
     * @param entryKey entry key
     * @param from the start rank
     * @param to the end rank
     * @param playerId the player id.
     *                 If null, no player_id is sent.
     * @param def delegate
     */
    public static void getAroundRanking(String categoryKey, String entryKey, int from, int to, Integer playerId, ResponseCallback def) {
        try {
            ParamValidator.checkStringNotEmpty(categoryKey);
            ParamValidator.checkStringNotEmpty(entryKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(def, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // url encode
        String encodeCategoryKey = UrlEncoder.urlEncode(categoryKey);
        String encodeEntryKey = UrlEncoder.urlEncode(entryKey);

        StringBuilder apiPathBuilder = new StringBuilder();
        apiPathBuilder.append("/v1/regular_ranking/categories/");
        apiPathBuilder.append(encodeCategoryKey);
        apiPathBuilder.append("/");
        apiPathBuilder.append(encodeEntryKey);
        apiPathBuilder.append("/around");
        apiPathBuilder.append("?from=");
        apiPathBuilder.append(from);
        apiPathBuilder.append("&to=");
        apiPathBuilder.append(to);
        // A null playerId leaves out player_id; 0 is still sent as player_id=0.
        if (playerId != null) {
            apiPathBuilder.append("&player_id=");
            apiPathBuilder.append(playerId);
        }

        String apiPath = apiPathBuilder.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.send(new CookedResponseDelegate(def));
    }
}
