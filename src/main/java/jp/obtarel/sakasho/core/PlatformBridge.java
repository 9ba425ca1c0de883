package jp.obtarel.sakasho.core;

import android.app.Activity;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.PlayerApi;
import unnamed.RecoveryRunner;
import unnamed.NativeLibraryLoader;
import unnamed.MasterApi;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;
import org.json.JSONException;
import unnamed.ArrayChecks;
import unnamed.LoginBonusApi;
import unnamed.FacebookLinkageApi;
import unnamed.MessageQueueApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.SakashoTokenApi;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;
import unnamed.AchievementApi;
import unnamed.AchievementsApi;
import unnamed.BirthdayApi;
import unnamed.HadoopLogApi;
import unnamed.InquiryApi;
import unnamed.LogEntry;
import unnamed.LogEvent;
import unnamed.LogSender;
import unnamed.PassphraseApi;
import unnamed.PushNotifications;
import unnamed.TemplateApi;
import unnamed.ItemSetApi;
import unnamed.LotItemApi;
import unnamed.PlayerTokenApi;
import unnamed.SakashoApi;
import unnamed.OpinionApi;
import unnamed.BbsApi;
import unnamed.PlayerBlacklistApi;
import unnamed.PlayerCounterApi;
import unnamed.TargetCounter;
import unnamed.CounterUpdate;
import unnamed.MasterGroupApi;
import unnamed.GuildMemberOrderApi;
import unnamed.RaidBossApi;
import unnamed.LineLinkage;
import unnamed.TwitterLinkage;
import unnamed.SakashoAdApi;
import unnamed.FacebookLinkage;
import unnamed.MultiplayApi;
import unnamed.SharedResourceApi;
import unnamed.PlatformPaymentManager;
import unnamed.GuildRankingApi;
import unnamed.GvgBattleApi;
import unnamed.PushNotificationApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import unnamed.GoogleLinkageApi;

/**
 * 供原生层调用的桥接类。
 *
 * 各 API 方法接收回调 id 和 JSON 参数字符串，返回本次调用的 token（id 不大于 0 时为 0）。
 */
class PlatformBridge {

    private static final String TAG = "PlatformBridge";
    private PlatformBridge() { }

    /**
     * Returns the cookie store of SakashoRequest's transport, not a new request.
     */
    public static Object createSakashoRequest() {
        return SakashoRequest.getCookieStore();
    }

    public static boolean sakashoSystemInitialize(
            Activity activity,
            String platformName,
            String platformUserId,
            int platformErrorCode,
            String platformErrorTitle,
            String platformErrorMessage,
            int clientVersion) {
        // All initialization values are passed straight through; the boolean result comes from
        // SakashoSystem.
        return SakashoSystem.initialize(activity, platformName, platformUserId, platformErrorCode, platformErrorTitle, platformErrorMessage, clientVersion);
    }

    public static void sakashoSystemFinish() {
        SakashoSystem.finish();
    }

    public static void sakashoSystemPause() {
        SakashoSystem.pause();
    }

    public static void sakashoSystemResume() {
        SakashoSystem.resume();
    }

    public static void sakashoSystemSetActiveGameId(String gameId) {
        SakashoSystem.setActiveGameId(gameId);
    }

    public static String sakashoSystemGetConnectingGameId() {
        return SakashoSystem.getConnectingGameId();
    }

    public static void sakashoSystemCancelAPICall(int token) {
        SakashoSystem.cancelApiCall(token);
    }

    public static void sakashoSystemSetLogger(boolean forceDebugOutput) {
        // A new NativeLibraryLoader is installed only when forced output is requested; otherwise
        // the logger is set to null.
        SakashoSystem.setLogger(forceDebugOutput ? new NativeLibraryLoader() : null);
    }

    public static int sakashoMasterGetMasters(int id, String argsJson) {
        // A token is generated only for a positive callback id; otherwise 0 is returned and passed
        // to the delegate. Every later API method follows this pattern.
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        // Any exception while parsing, including a missing key, a wrong type or a null argsJson,
        // is reported to the delegate as "Invalid JSON", and the token is still returned.
        try {
            // A missing or non-array "names" leaves names null rather than empty, and null is
            // passed on to getMasters.
            JSONArray jsonArray = new JSONObject(argsJson).optJSONArray("names");
            String[] names = null;
            if (jsonArray != null) {
                names = new String[jsonArray.length()];
                for (int i = 0; i < names.length; i++) {
                    // getString converts non-string elements to strings only where JSONArray
                    // allows it; a null element makes the whole call fail as invalid JSON.
                    names[i] = jsonArray.getString(i);
                }
            }

            MasterApi.getMasters(names, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoMasterGetMasterRecord(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            // A missing "name" gives null, but a missing "id" throws and ends in the invalid-JSON
            // reply.
            String name = JsonFieldReader.optStringOr(json, "name", null);
            int recordId = json.getInt("id");

            MasterApi.getMaster(name, recordId, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoMasterGetDistributionSchedulesInternal(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            // A missing "label" is passed on as null instead of failing, unlike the getInt fields.
            Integer distributionLabel = JsonFieldReader.getNullableInt(json, "label");

            MasterApi.getSchedules(distributionLabel, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoMasterGetMasterRecords(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            String name = JsonFieldReader.optStringOr(json, "name", null);
            JSONArray jsonArray = json.optJSONArray("ids");
            int[] ids = null;
            if (jsonArray != null) {
                ids = new int[jsonArray.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = jsonArray.getInt(i);
                }
            }

            MasterApi.getMasterMultiple(name, ids, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoMasterGetMastersWithGlob(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            String query = JsonFieldReader.optStringOr(json, "query", null);
            // getBoolean requires "onlyPermitted" to be present and boolean-like; leaving it out
            // is reported as invalid JSON.
            boolean onlyPermittedNamespace = json.getBoolean("onlyPermitted");

            MasterApi.searchMasters(query, onlyPermittedNamespace, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoInformationGetInformation(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int page = json.getInt("page");
            int itemPerPage = json.getInt("ipp");

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);


            SakashoRequest request = new SakashoRequest();

            // page and ipp are added as given, without a range check; for example page 2 and ipp
            // 20 give "/v2/information?page=2&ipp=20".
            request.apiPath = "/v2/information?page=" + page + "&ipp=" + itemPerPage;

            // The platform delegate is wrapped so that the raw response is turned into the form
            // this callback expects.
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoInformationGetInformationRecord(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int guid = json.getInt("id");

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);


            SakashoRequest request = new SakashoRequest();

            // The numeric id is used directly as the last path segment.
            request.apiPath = "/v2/information/" + guid;

            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoInformationGetInformationRecords(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("uniqueKeys");
            String[] uniqueKeys = null;
            if (jsonArray != null) {
                uniqueKeys = new String[jsonArray.length()];
                for (int i = 0; i < uniqueKeys.length; i++) {
                    uniqueKeys[i] = jsonArray.getString(i);
                }
            }

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);

            // An absent "uniqueKeys" array leaves uniqueKeys null, and the check is expected to
            // reject that as well as an empty array; the rejection sends ILLEGAL_ARGUMENT through
            // the same delegate and returns the token without starting a request.
            try {
                ParamValidator.checkStringArrayNotEmpty(uniqueKeys);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return token;
            }

            // Each key is URL-encoded on its own and then joined with commas, so commas inside a
            // key stay separate from the separators.
            String keysParam = UrlEncoder.joinUrlEncoded(uniqueKeys, ",");


            SakashoRequest request = new SakashoRequest();

            request.apiPath = "/v2/information/key/" + keysParam;

            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetLotBoxMaster(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int boxId = json.getInt("id");
            int boxRevision = json.getInt("round");

            RecoveryRunner.getBoxMaster(boxId, boxRevision, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetLotBoxForPlayer(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int boxId = json.getInt("id");

            RecoveryRunner.getPlayerBox(boxId, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentUpgradeLotBoxForPlayer(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int boxId = json.getInt("id");

            RecoveryRunner.upgradePlayerBox(boxId, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetProducts(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int currencyId = json.getInt("currencyId");

            // label may be null while currencyId, productType, page and ipp are all required.
            Integer label = JsonFieldReader.getNullableInt(json, "label");

            int productType = json.getInt("productType");

            String productNamespace = JsonFieldReader.optStringOr(json, "masterGroupName", null);

            int page = json.getInt("page");
            int itemPerPage = json.getInt("ipp");

            RecoveryRunner.getProducts(currencyId, label, productType, productNamespace, page, itemPerPage, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentPurchase(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int productId = json.getInt("productId");
            int quantity = json.getInt("quantity");
            int currencyId = json.getInt("currencyId");

            // The parsed values are passed on without checking quantity or ids on this side.
            RecoveryRunner.currencyPurchase(productId, quantity, currencyId, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetRemainingForCurrencyIds(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("ids");
            int[] currencyIds = null;
            if (jsonArray != null) {
                currencyIds = new int[jsonArray.length()];
                for (int i = 0; i < currencyIds.length; i++) {
                    currencyIds[i] = jsonArray.getInt(i);
                }
            }

            RecoveryRunner.getVirtualCurrencyBalances(currencyIds, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentPurchaseAndSave(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int productId = json.getInt("productId");
            int quantity = json.getInt("quantity");
            int currencyId = json.getInt("currencyId");

            JSONArray jsonArray = json.optJSONArray("names");
            String[] namespaces = null;
            if (jsonArray != null) {
                namespaces = new String[jsonArray.length()];
                for (int i = 0; i < namespaces.length; i++) {
                    namespaces[i] = jsonArray.getString(i);
                }
            }

            String playerData = JsonFieldReader.optStringOr(json, "playerData", null);
            // "replace" is required even when "playerData" is absent.
            boolean replacePlayerData = json.getBoolean("replace");

            RecoveryRunner.currencyPurchaseWithData(productId, quantity, currencyId, namespaces, playerData, replacePlayerData, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetGroupedProductBoughtCount(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("groupKeys");
            int[] groupKeys = null;
            if (jsonArray != null) {
                groupKeys = new int[jsonArray.length()];
                for (int i = 0; i < groupKeys.length; i++) {
                    groupKeys[i] = jsonArray.getInt(i);
                }
            }

            RecoveryRunner.getProductsBoughtQuantity(groupKeys, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    /**
     * argsJson is ignored here and parsing never happens, so this method cannot produce the
     * invalid-JSON reply.
     */
    public static int sakashoPaymentGetPurchasingStatus(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        RecoveryRunner.recoverPurchases(new PlatformDelegate(id, token));

        return token;
    }

    /**
     * As with the purchasing status call, argsJson is not read.
     */
    public static int sakashoPaymentRecover(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        RecoveryRunner.recoverUnfinishedPurchases(new PlatformDelegate(id, token));

        return token;
    }

    public static int sakashoPaymentGetProductsWithItemSetDetail(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            int currencyId = json.getInt("currencyId");

            Integer label = JsonFieldReader.getNullableInt(json, "label");

            int productType = json.getInt("productType");

            String productNamespace = JsonFieldReader.optStringOr(json, "masterGroupName", null);

            int page = json.getInt("page");
            int itemPerPage = json.getInt("ipp");

            RecoveryRunner.getProductsWithItemSetDetail(currencyId, label, productType, productNamespace, page, itemPerPage, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPaymentGetPayments(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            // A missing cursor is passed on as null.
            String cursor = JsonFieldReader.optStringOr(json, "cursor", null);

            RecoveryRunner.getPaymentHistory(cursor, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPlayerDataLoadPlayerData(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("names");
            String[] namespaces = null;
            if (jsonArray != null) {
                namespaces = new String[jsonArray.length()];
                for (int i = 0; i < namespaces.length; i++) {
                    namespaces[i] = jsonArray.getString(i);
                }
            }

            // "withToken" is required; leaving it out is reported as invalid JSON.
            boolean isWithToken = json.getBoolean("withToken");

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);

            try {
                ParamValidator.checkStringArrayNotEmpty(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return token;
            }

            // The namespaces form a single path segment, for example ["a","b"] becomes
            // "/v1/player/a,b".
            String namespacesParam = UrlEncoder.joinUrlEncoded(namespaces, ",");

            StringBuilder urlBuilder = new StringBuilder();

            urlBuilder.append("/v1/player/").append(namespacesParam);

            // with_token is added only when the flag is true; false sends no parameter at all.
            if (isWithToken) urlBuilder.append("?with_token=1");


            SakashoRequest request = new SakashoRequest();

            request.apiPath = urlBuilder.toString();

            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPlayerDataSavePlayerData(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("names");
            String[] namespaces = null;
            if (jsonArray != null) {
                namespaces = new String[jsonArray.length()];
                for (int i = 0; i < namespaces.length; i++) {
                    namespaces[i] = jsonArray.getString(i);
                }
            }

            String playerDataJson = JsonFieldReader.optStringOr(json, "playerData", null);
            boolean isReplace = json.getBoolean("replace");
            long[] deletePlayerInventoryIds = null;
            jsonArray = json.optJSONArray("inventoryIds");
            if (jsonArray != null) {
                deletePlayerInventoryIds = new long[jsonArray.length()];
                for (int i = 0; i < deletePlayerInventoryIds.length; i++) {
                    // getLong is used because inventory ids can exceed the int range.
                    deletePlayerInventoryIds[i] = jsonArray.getLong(i);
                }
            }

            // A missing "token" gives null, which is still passed to setCdrfToken.
            String cdrfToken = JsonFieldReader.optStringOr(json, "token", null);

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);

            // Namespaces are checked only after every other field is parsed, so a malformed field
            // reports "Invalid JSON" even when the namespaces are also missing.
            try {
                ParamValidator.checkStringArrayNotEmpty(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return token;
            }

            String namespacesParam = UrlEncoder.joinUrlEncoded(namespaces, ",");

            StringBuilder urlBuilder = new StringBuilder();

            urlBuilder.append("/v1/player/").append(namespacesParam);

            // Inventory ids become an extra path segment only when the array is non-empty; an
            // absent or empty "inventoryIds" leaves the path as "/v1/player/<namespaces>".
            if (deletePlayerInventoryIds != null && deletePlayerInventoryIds.length > 0) {
                urlBuilder.append('/').append("inventories/").append(ResponseDecoder.join(deletePlayerInventoryIds, ","));

            }

            // This query flag is always appended, whether or not inventory ids were added to the
            // path.
            urlBuilder.append("?dont_delete=true");

            // 请求方法代码：替换时为 2，否则为 4
            int method = isReplace ? 2 : 4;


            SakashoRequest request = new SakashoRequest();

            request.apiPath = urlBuilder.toString();

            request.httpMethod = method;

            // The result of setCdrfToken is assigned back to request, so later fields are set on
            // whatever object it returns.
            request = request.setCdrfToken(cdrfToken);

            // The player data string goes into the body as given; it may be null when "playerData"
            // is absent.
            request.requestBody = new CookedRequestBody(playerDataJson);

            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPlayerDataSearchForPlayer(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            String key = JsonFieldReader.optStringOr(json, "key", null);
            String equalTo = JsonFieldReader.optStringOr(json, "equalTo", null);
            Integer numberFrom = JsonFieldReader.getNullableInt(json, "numberFrom");
            Integer numberTo = JsonFieldReader.getNullableInt(json,"numberTo");
            String stringStartsWith = JsonFieldReader.optStringOr(json, "stringStartsWith", null);
            // Both flags are required booleans, while the condition fields are optional.
            boolean onlyFriends = json.getBoolean("onlyFriends");
            boolean excludeAccountBan = json.getBoolean("excludeAccountBan");

            JSONArray jsonArray = json.optJSONArray("names");
            String[] namespaces = null;
            if (jsonArray != null) {
                namespaces = new String[jsonArray.length()];
                for (int i = 0; i < namespaces.length; i++) {
                    namespaces[i] = jsonArray.getString(i);
                }
            }

            int orderby = json.getInt("order");
            int page = json.getInt("page");
            int itemPerPage = json.getInt("ipp");

            PlatformDelegate platformDelegate = new PlatformDelegate(id, token);

            StringBuilder urlBuilder = new StringBuilder();

            // key 必须有效，且以下条件中恰好一个有效：
            // 1) equalTo 有效
            // 2) numberFrom，numberTo 中至少一个有效
            // 3) stringStartsWith 有效

            urlBuilder.append("/v2/player_search").append("?page=").append(page).append("&ipp=").append(itemPerPage);

            // Counts how many of the three mutually exclusive search conditions were supplied;
            // exactly one must be present.
            int validCount = 0;

            // condition 1; query 有效
            if (equalTo != null) {
                validCount += 1;
                urlBuilder.append("&query=").append(UrlEncoder.urlEncode(equalTo));
            }

            // condition 2; from, to 中至少有一个有效
            if (numberFrom != null || numberTo != null) {
                validCount += 1;

                if (numberFrom != null) urlBuilder.append("&from=").append(numberFrom);
                if (numberTo != null) urlBuilder.append("&to=").append(numberTo);
            }

            // condition 3; starts_with 有效
            if (stringStartsWith != null) {
                validCount += 1;
                urlBuilder.append("&starts_with=").append(UrlEncoder.urlEncode(stringStartsWith));
            }

            // This check runs after the page and condition parameters are appended, so a rejected
            // search still builds part of the URL; the builder is simply dropped and no request is
            // sent.
            if (key == null || validCount != 1) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return token;
            }

            if (onlyFriends) {
                urlBuilder.append("&friend_only=1");
            }

            if (excludeAccountBan) {
                urlBuilder.append("&exclude_account_ban=1");
            }

            urlBuilder.append("&key=").append(UrlEncoder.urlEncode(key));

            // Namespaces are optional for a search; null and empty arrays both leave out the
            // parameter.
            if (namespaces != null && namespaces.length > 0) {
                urlBuilder.append("&namespaces=").append(UrlEncoder.joinUrlEncoded(namespaces, ","));
            }

            // The low two bits choose the key order and bits 4 and 8 choose the updated-at order;
            // within each pair the lower bit wins, so an order value of 3 sends only
            // order_by_key=1 and a value of 5 sends order_by_key=1 and order_by_updated_at=1.
            if ((orderby & 1) != 0) {
                urlBuilder.append("&order_by_key=1");
            } else if ((orderby & 2) != 0) {
                urlBuilder.append("&order_by_key=2");
            }

            if ((orderby & 4) != 0) {
                urlBuilder.append("&order_by_updated_at=1");
            } else if ((orderby & 8) != 0) {
                urlBuilder.append("&order_by_updated_at=2");
            }

            SakashoRequest request = new SakashoRequest();

            request.apiPath = urlBuilder.toString();

            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    public static int sakashoPlayerDataGetPlayerData(int id, String argsJson) {
        int token = id > 0 ? SakashoSystem.generateToken() : 0;

        try {
            JSONObject json = new JSONObject(argsJson);

            JSONArray jsonArray = json.optJSONArray("ids");
            int[] ids = null;
            if (jsonArray != null) {
                ids = new int[jsonArray.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = jsonArray.getInt(i);
                }
            }

            jsonArray = json.optJSONArray("names");
            String[] namespaces = null;
            if (jsonArray != null) {
                namespaces = new String[jsonArray.length()];
                for (int i = 0; i < namespaces.length; i++) {
                    namespaces[i] = jsonArray.getString(i);
                }
            }

            // ids and namespaces may each be null when their arrays are absent, and are passed on
            // as they are.
            PlayerApi.getPlayers(ids, namespaces, new PlatformDelegate(id, token));

        } catch (Exception e) {
            SakashoSystem.getLogger();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(id, token), "System error: Invalid JSON");
        }

        return token;
    }

    /**
     * Every entry point here follows one contract: it parses the JSON string in params, builds a
     * SakashoRequest and returns a request id at once. The result or error goes to the
     * PlatformDelegate built from platformId and that id. When platformId is zero or negative, no
     * id is drawn and 0 is returned.
     */
    public static int sakashoPlayerDataDeletePlayerData(int platformId, String params) {

        // The id is drawn before any parsing, so a failed parse still uses up an id and reports
        // the error under it.
        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        // This catch covers more than malformed JSON. A missing required key, a non-numeric array
        // element and any exception from send all end in the same "Invalid JSON" error.
        try {
            final JSONObject j = new JSONObject(params);

            String[] keys = null;
            // A missing or non-array "names" leaves keys null. The validator below then decides
            // whether that counts as an illegal argument.
            final JSONArray jnames = j.optJSONArray("names");
            if (jnames != null) {
                keys = new String[jnames.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = jnames.getString(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            try {
                // Validation runs only after the delegate exists, so an ILLEGAL_ARGUMENT error
                // reaches the same callback as a normal response would.
                ParamValidator.checkStringArrayNotEmpty(keys);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                // Returning here skips send, so the caller gets exactly one callback: the error.
                return requestId;
            }

            // Each name is URL-encoded on its own, and then the names are joined with a literal
            // comma. The comma acts as the list separator in the path and is itself left
            // unencoded. For example, ["a","b"] gives "/v1/player/a,b".
            final String encodedKeys = UrlEncoder.joinUrlEncoded(keys, ",");

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/player/" + encodedKeys;
            // The method code is passed through as a plain int. The same code is used by the other
            // delete calls in this class.
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            // A fresh delegate is built because the one in the try block may not exist yet. It
            // carries the same platformId and requestId, so the error still matches the returned
            // id.
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoInventoryGetInventoryRecords(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            long[] serialKeys = null;
            // Ids are read as longs here, while the friend and login bonus calls read ints. Values
            // beyond int range survive only on this path.
            final JSONArray jkeys = j.optJSONArray("ids");
            if (jkeys != null) {
                serialKeys = new long[jkeys.length()];
                for (int i = 0; i < serialKeys.length; i++) {
                    serialKeys[i] = jkeys.getLong(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            try {
                ParamValidator.checkLongArrayNotEmpty(serialKeys);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }

            // The ids are joined with commas into one path segment. For example, ids [3,7] give
            // "/v1/inventories/3,7".
            final String _serialKeys = ResponseDecoder.join(serialKeys, ",");

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/inventories" + "/" + _serialKeys;
            // This fetches the records; the next method uses the same path with method code 2.
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoInventoryReceiveVirtualCurrencyFromInventory(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            long[] serialKeys = null;
            final JSONArray jkeys = j.optJSONArray("ids");
            if (jkeys != null) {
                serialKeys = new long[jkeys.length()];
                for (int i = 0; i < serialKeys.length; i++) {
                    serialKeys[i] = jkeys.getLong(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            try {
                ParamValidator.checkLongArrayNotEmpty(serialKeys);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }

            final String _serialKeys = ResponseDecoder.join(serialKeys, ",");

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/inventories" + "/" + _serialKeys;
            // The path matches the fetch above. Only the method code tells the two calls apart.
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoInventoryGetInventories(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            // "page", "ipp", "onlyUnreceived" and "type" are all required. If any one is absent,
            // getInt or getBoolean throws and the call reports invalid JSON.
            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");
            final boolean onlyUnreceived = j.getBoolean("onlyUnreceived");

            final int type = j.getInt("type");
            int[] typeList = null;
            final JSONArray jtypes = j.optJSONArray("types");
            if (jtypes != null) {
                typeList = new int[jtypes.length()];
                for (int i = 0; i < typeList.length; i++) {
                    typeList[i] = jtypes.getInt(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final StringBuilder sb = new StringBuilder();
            sb.append("/v1/inventories");
            sb.append("?page=").append(page);
            sb.append("&ipp=").append(ipp);
            // A non-empty "types" array always takes precedence over "type". If that array holds
            // any negative value, no type filter is sent at all; the method does not fall back to
            // "type".
            if (typeList != null && typeList.length > 0) {
                if (!ArrayChecks.hasNegative(typeList)) {
                    // For example, page 1, ipp 20, types [1,2] and onlyUnreceived true give
                    // "/v1/inventories?page=1&ipp=20&type=1,2".
                    final String _types = ResponseDecoder.join(typeList, ",");
                    sb.append("&type=").append(_types);
                }
            } else if (type >= 0) {
                sb.append("&type=").append(type);
            }
            // The parameter is sent only in its false form. When onlyUnreceived is true, the query
            // leaves it out.
            if (!onlyUnreceived) {
                sb.append("&only_unreceived=false");
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = sb.toString();
            // No method code is set, so the request uses whatever default SakashoRequest holds.
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoAssetGetAssetList(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        final PlatformDelegate platformDelegate;

        try {
            final JSONObject j = new JSONObject(params);

            // The asset version is read from the key "name". If that key is absent, the value is
            // null and the validator below rejects it.
            final String version = JsonFieldReader.optStringOr(j, "name", null);

            platformDelegate = new PlatformDelegate(platformId, requestId);

            try {
                ParamValidator.checkStringNotEmpty(version);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }

            final String encodedVersion;
            // The version is encoded because it becomes a path segment. A "/" inside it must not
            // split the path.
            encodedVersion = UrlEncoder.urlEncode(version);

            final String requestPath = "/v2/assets" + "/" + encodedVersion;

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = requestPath;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * Here params is ignored and nothing is parsed, so there is no catch. An exception from send
     * reaches the caller instead of the delegate.
     */
    public static int sakashoAssetGetBaseUrl(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

        final StringBuilder sb = new StringBuilder();

        sb.append("/v2/assets/url/base");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = sb.toString();
        request.send(new CookedResponseDelegate(platformDelegate));

        return requestId;
    }

    public static int sakashoLoginBonusGetLoginBonuses(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            // page and ipp go into the query unchecked; zero or negative values are sent as they
            // are.
            request.apiPath = "/v1/login_bonuses" + "?page=" + page + "&ipp=" + ipp;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * This method takes no parameters and has no catch, for the same reasons as the base URL call.
     */
    public static int sakashoLoginBonusIncrementLoginCount(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/login_bonuses";
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(platformDelegate));

        return requestId;
    }

    public static int sakashoLoginBonusGetLoginBonusStatuses(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            // ids may stay null when "ids" is missing. They are handed on unchecked, and
            // LoginBonusApi decides what a null or empty list means.
            int[] ids = null;
            final JSONArray jids = j.optJSONArray("ids");
            if (jids != null) {
                ids = new int[jids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = jids.getInt(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            LoginBonusApi.getLoginBonusStatus(ids, platformDelegate);

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoLoginBonusIncrementLoginCountIntArray(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            int[] ids = null;
            final JSONArray jids = j.optJSONArray("ids");
            if (jids != null) {
                ids = new int[jids.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = jids.getInt(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            LoginBonusApi.incrementLoginCount(ids, platformDelegate);

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoLoginBonusGetLoginBonusRecord(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");
            final boolean allPrizes = j.getBoolean("allPrizes");

            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final StringBuilder sb = new StringBuilder();
            sb.append("/v1/login_bonuses");
            // The id is an int, so it needs no URL encoding: its text holds only digits and
            // possibly a minus sign.
            sb.append('/').append(id);
            sb.append("?page=").append(page);
            sb.append("&ipp=").append(ipp);
            // start=head is added only when allPrizes is true. For example, id 5, page 1, ipp 10
            // and allPrizes give "/v1/login_bonuses/5?page=1&ipp=10&start=head".
            if (allPrizes) {
                sb.append("&start=head");
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = sb.toString();
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendGetFriends(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/friends" + "?page=" + page + "&ipp=" + ipp;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendSendFriendRequest(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");
            final boolean autoAcception = j.getBoolean("autoAcception");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final StringBuilder sb = new StringBuilder();
            sb.append("/v1/friend_requests");
            sb.append("/" + id);
            // This flag is sent only when true. A false value leaves the query empty, so the id
            // alone forms the path.
            if (autoAcception) {
                sb.append("?auto_acception=true");
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = sb.toString();
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendGetReceivedRequests(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/friend_requests/received_request" + "?page=" + page + "&ipp=" + ipp;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendGetSentRequests(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int page = j.getInt("page");
            final int ipp = j.getInt("ipp");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/friend_requests/sent_request" + "?page=" + page + "&ipp=" + ipp;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendAcceptFriendRequest(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final String encodedId;
            encodedId = "/" + id;

            final SakashoRequest request = new SakashoRequest();
            // The id segment carries its own leading slash. For example, id 12 gives
            // "/v1/friend_requests/12/acception".
            request.apiPath = "/v1/friend_requests" + encodedId + "/acception";
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendRefuseFriendRequest(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final String encodedId;
            encodedId = "/" + id;

            final SakashoRequest request = new SakashoRequest();
            // The path matches the accept call except for the last segment. Both use method code
            // 2.
            request.apiPath = "/v1/friend_requests" + encodedId + "/refusal";
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendDeleteFriendRequest(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            // Deleting a single request uses the id path with no suffix. Refusing uses "/refusal"
            // with method code 2.
            request.apiPath = "/v1/friend_requests/" + id;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendDeleteFriend(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int id = j.getInt("id");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/friends/" + id;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    public static int sakashoFriendSetFriendsLimit(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            final int friendLimit = j.getInt("friendLimit");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final String requestPath = "/v1/friends/limit";

            // put can throw JSONException only for values org.json rejects. An int never is, so in
            // practice this branch reports e's message and stops before sending.
            final JSONObject _params = new JSONObject();
            try {
                _params.put("friend_limit", friendLimit);
            } catch (final JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, e.getMessage());
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = requestPath;
            request.httpMethod = 2;
            // The limit travels in the JSON body under "friend_limit", not in the path. For
            // example, 50 gives the body {"friend_limit":50}.
            request.requestBody = new CookedRequestBody(_params.toString());
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * This shares its path with the setter and differs only in having no body and using the
     * default method code. It ignores params and has no catch.
     */
    public static int sakashoFriendGetFriendsLimit(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

        final String requestPath = "/v1/friends/limit";

        final StringBuilder sb = new StringBuilder();
        sb.append(requestPath);

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = sb.toString();
        request.send(new CookedResponseDelegate(platformDelegate));

        return requestId;
    }

    public static int sakashoFriendSetFriendsFavoriteValue(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            int[] playerIds = null;
            // This call reads the key "playerIds", while the refuse-many call below reads
            // "player_ids". Callers must match each key as written.
            final JSONArray jplayerIds = j.optJSONArray("playerIds");
            if (jplayerIds != null) {
                playerIds = new int[jplayerIds.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = jplayerIds.getInt(i);
                }
            }

            final int favorite = j.getInt("favorite");

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            // A missing array is turned into an empty one, so the validator always receives an
            // array here and never null.
            if (playerIds == null) {
                playerIds = new int[0];
            }
            final StringBuilder sb = new StringBuilder();
            try {
                ParamValidator.checkIntArrayNotEmpty(playerIds);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }
            final String encodedPlayerIds = ResponseDecoder.join(playerIds, ",");
            // For example, ids [4,9] give "/v1/friends/4,9/favorite", with the favorite value sent
            // in the body.
            sb.append("/v1/friends").append("/").append(encodedPlayerIds).append("/favorite");

            final String requestPath = sb.toString();

            final JSONObject _params = new JSONObject();
            try {
                _params.put("favorite", favorite);
            } catch (final JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, e.getMessage());
                return requestId;
            }

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = requestPath;
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(_params.toString());
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

    /**
     * This refuses several requests in one call, joining the ids into one segment, e.g. [4,9]
     * gives "/v1/friend_requests/4,9/refusal". A missing "player_ids" reaches the validator as
     * null.
     */
    public static int sakashoFriendRefuseFriendsRequest(int platformId, String params) {

        final int requestId = platformId > 0 ? SakashoSystem.nextRequestId() : 0;

        try {
            final JSONObject j = new JSONObject(params);

            int[] playerIds = null;
            final JSONArray jplayerIds = j.optJSONArray("player_ids");
            if (jplayerIds != null) {
                playerIds = new int[jplayerIds.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = jplayerIds.getInt(i);
                }
            }

            final PlatformDelegate platformDelegate = new PlatformDelegate(platformId, requestId);

            final StringBuilder sb = new StringBuilder();
            try {
                ParamValidator.checkIntArrayNotEmpty(playerIds);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }
            final String encodedPlayerIds = ResponseDecoder.join(playerIds, ",");
            sb.append("/v1/friend_requests").append("/").append(encodedPlayerIds).append("/refusal");

            final String requestPath = sb.toString();

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = requestPath;
            request.httpMethod = 2;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder().append("System error. Invalid JSON: ").append(params);
            ErrorDispatcher.respondError(new PlatformDelegate(platformId, requestId), "System error: Invalid JSON");
        }

        return requestId;
    }

	/**
	 * Builds the friend-limit request by hand instead of through an API helper. The body carries
	 * the limit and the parsed player data, and "replace" picks the HTTP method code. Returns the
	 * task id at once; the result arrives later through the delegate.
	 */
	public static int sakashoFriendSetFriendsLimitAndSave(final int callId, String paramsJson) {
		// A task id is drawn only for a positive callId, so calls with callId <= 0 use no id and
		// report under 0. Every entry point below repeats this rule.
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			String[] friendIds = null;
			// A missing or non-array "names" leaves friendIds null rather than empty, and null
			// goes on to validation. A non-string element makes getString throw, which lands in
			// the outer catch.
			final JSONArray friendIdArray = params.optJSONArray("names");
			if(friendIdArray != null) {
				friendIds = new String[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getString(c);
				}
			}
			final String data = JsonFieldReader.optStringOr(params, "playerData", null);
			// The getBoolean and getInt calls throw on a missing or mistyped key. That error is
			// reported as the generic invalid-JSON failure, not as ILLEGAL_ARGUMENT.
			final boolean override = params.getBoolean("replace");
			final int limit = params.getInt("limit");

			// Built before validation, so every early error below is reported under the same
			// callId/taskId pair the caller got back.
			final PlatformDelegate delegate = new PlatformDelegate(callId, taskId);

			try {
				// Runs before the ids are joined into the path. Rejected ids never reach the URL,
				// and the caller gets ILLEGAL_ARGUMENT with no request sent.
				ParamValidator.checkStringArrayNotEmpty(friendIds);
			} catch(IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return taskId;
			}

			StringBuilder apiPathBuilder = new StringBuilder();
			// With names ["a","b"], if join puts commas between entries, the path becomes
			// "/v1/player/a,b/friends/limit?dont_delete=true". The query flag is always appended.
			apiPathBuilder.append("/v1/player/").append(UrlEncoder.joinUrlEncoded(friendIds, ",")).append("/friends/limit")
					.append("?dont_delete=true");

			final JSONObject playerSavedData;
			try {
				// "playerData" must itself be a JSON object in string form. A parse failure or a
				// missing "playerData" gives INVALID_JSON_DATA here.
				playerSavedData = new JSONObject(data);
			} catch (JSONException | NullPointerException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_JSON_DATA, null);
				return taskId;
			}

			JSONObject requestJson = new JSONObject();
			try {
				// A put failure is reported with the library's own message instead of a fixed
				// error code.
				requestJson.put("friend_limit", limit);
				requestJson.put("player_saved_data", playerSavedData);
			} catch(JSONException e) {
				ErrorDispatcher.respondError(delegate, e.getMessage());
				return taskId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = apiPathBuilder.toString();
			// true selects method code 2 and false selects 4. The rest of the request is identical
			// either way.
			request.httpMethod = (override) ? 2 : 4;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Reads the "ids" array and hands it to MessageQueueApi.deleteMessageQueues. A missing array is
	 * passed as null.
	 */
	public static int sakashoMessageQueueDeleteMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] messageQueueIds = null;
			final JSONArray messageQueueIdArray = params.optJSONArray("ids");
			if(messageQueueIdArray != null) {
				messageQueueIds = new int[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					// getInt throws on a non-numeric element, and the whole call then fails as
					// invalid JSON with nothing sent.
					messageQueueIds[c] = messageQueueIdArray.getInt(c);
				}
			}

			MessageQueueApi.deleteMessageQueues(messageQueueIds, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Collects queue ids, friend names, save data and token, and passes them together to
	 * deleteMessageQueuesAndSave. Any of them may be null when absent.
	 */
	public static int sakashoMessageQueueDeleteMessageQueuesAndSave(final int callId,
			String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] messageQueueIds = null;
			final JSONArray messageQueueIdArray = params.optJSONArray("ids");
			if(messageQueueIdArray != null) {
				messageQueueIds = new int[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					messageQueueIds[c] = messageQueueIdArray.getInt(c);
				}
			}

			String[] friendIds = null;
			final JSONArray friendIdArray = params.optJSONArray("names");
			if(friendIdArray != null) {
				friendIds = new String[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getString(c);
				}
			}

			// Reads "playerSaveData", while the friend-limit call reads "playerData". The key
			// names differ between calls.
			final String data = JsonFieldReader.optStringOr(params, "playerSaveData", null);
			final String toPlayerToken = JsonFieldReader.optStringOr(params, "token", null);

			MessageQueueApi.deleteMessageQueuesAndSave(messageQueueIds, friendIds, data, toPlayerToken,
					new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Lists message queues one page at a time. "ipp" is required, and "label" is optional.
	 */
	public static int sakashoMessageQueueGetMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			// optInteger yields null when "label" is absent, which keeps the label filter out of
			// the query entirely.
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final int itemsPerPage = params.getInt("ipp");
			final PlatformDelegate delegate = new PlatformDelegate(callId, taskId);
			StringBuilder finalApiPathBuilder = new StringBuilder();

			finalApiPathBuilder.append("/v1/message_queues");
			// "ipp" is always the first parameter, so the optional label joins with "&". For
			// example, ipp 20 and label 3 give "/v1/message_queues?ipp=20&label=3", and without a
			// label the path is "/v1/message_queues?ipp=20".
			finalApiPathBuilder.append("?ipp=").append(itemsPerPage);
			if(label != null) {
				finalApiPathBuilder.append("&label=").append(label);
			}

			// No httpMethod is set here, so the request keeps the default of SakashoRequest.
			SakashoRequest request = new SakashoRequest();
			request.apiPath = finalApiPathBuilder.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Posts one message to the numeric ids in "playerIds". "serverDeleteFlag" is required, while
	 * message, label and expiry may be absent.
	 */
	public static int sakashoMessageQueueSendMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] friendIdsInt = null;
			final JSONArray intFriendIdArray = params.optJSONArray("playerIds");
			if(intFriendIdArray != null) {
				friendIdsInt = new int[intFriendIdArray.length()];
				for(int c=0; c < friendIdsInt.length; c++) {
					friendIdsInt[c] = intFriendIdArray.getInt(c);
				}
			}

			final String message = JsonFieldReader.optStringOr(params, "message", null);
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final String expiredAt = JsonFieldReader.optStringOr(params, "expiredAt", null);
			final boolean deleteExpiredMessageQueues = params.getBoolean("serverDeleteFlag");
			MessageQueueApi.postMessageQueue(friendIdsInt, message,
					label, expiredAt, deleteExpiredMessageQueues, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Combines sending a message with a save. Numeric player ids come from "playerIds" and string
	 * ids from "names", and both go in a single postMessageQueueToPlayers call.
	 */
	public static int sakashoMessageQueueSendMessageQueuesAndSave(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] friendIds = null;
			final JSONArray friendIdArray = params.optJSONArray("playerIds");
			if(friendIdArray != null) {
				friendIds = new int[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getInt(c);
				}
			}

			final String message = JsonFieldReader.optStringOr(params, "message", null);
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final String expiredAt = JsonFieldReader.optStringOr(params, "expiredAt", null);
			final boolean deleteExpiredMessageQueues = params.getBoolean("serverDeleteFlag");

			String[] messageQueueIds = null;
			// Elements are read as strings, unlike "playerIds" above, so the two arrays must keep
			// their separate types.
			final JSONArray messageQueueIdArray = params.optJSONArray("names");
			if(messageQueueIdArray != null) {
				messageQueueIds = new String[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					messageQueueIds[c] = messageQueueIdArray.getString(c);
				}
			}

			final String data = JsonFieldReader.optStringOr(params, "playerSaveData", null);
			final String toPlayerToken = JsonFieldReader.optStringOr(params, "token", null);

			MessageQueueApi.postMessageQueueToPlayers(friendIds, message, label, expiredAt,
					deleteExpiredMessageQueues, messageQueueIds, data, toPlayerToken,
					new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Takes no parameters: paramsJson is never parsed, so even malformed input starts the call.
	 */
	public static int sakashoFacebookUnlinkFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		FacebookLinkageApi.unlinkFacebook(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoFacebookGetFacebookLinkageStatus(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		FacebookLinkageApi.getFacebookLinkage(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	/**
	 * "isOverwritable" is required. A null access token is passed through to linkFacebook
	 * unchanged.
	 */
	public static int sakashoFacebookLinkWithFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String accessToken = JsonFieldReader.optStringOr(params, "accessToken", null);
			final boolean override = params.getBoolean("isOverwritable");
			FacebookLinkageApi.linkFacebook(accessToken, override, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Ignores paramsJson and always fetches the full ranking list.
	 */
	public static int sakashoRankingGetRankings(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		RankingApi.getRankings(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoRankingGetRankingRecord(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");

			RankingApi.getRanking(rankingId, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

    /**
     * All four fields are required ints. "type" is passed as the sort order and "from"/"to" as the
     * rank window, without local range checks.
     */
    public static int sakashoRankingGetRanksAroundSelf(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");
			final int sortOrder = params.getInt("type");
			final int from = params.getInt("from");
			final int to = params.getInt("to");

			RankingApi.getRankingAround(rankingId, sortOrder, from, to, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    /**
     * page and ipp go to getRankingTop as given. No bounds are checked here.
     */
    public static int sakashoRankingGetTopRanks(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			final int rankingId = params.getInt("id");
			final int sortOrder = params.getInt("type");
			final int page = params.getInt("page");
			final int itemsPerPage = params.getInt("ipp");

			RankingApi.getRankingTop(rankingId, sortOrder, page, itemsPerPage, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    public static int sakashoRankingUpdateRankingScore(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");
			// The score is read as a double, so both integral and fractional JSON numbers are
			// accepted.
			final double marks = params.getDouble("score");
			final String extra = JsonFieldReader.optStringOr(params, "extra", null);

			RankingApi.postScore(rankingId, marks, extra, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    public static int sakashoRankingClaimRankingRewards(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");

			RankingApi.getRankingRewards(rankingId, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    /**
     * "keys" is optional. When it is absent, getRankingMasters receives null rather than an empty
     * array.
     */
    public static int sakashoRankingGetRankingRecordsByKeys(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    String[] keys = null;
		    final JSONArray keyArray = params.optJSONArray("keys");
		    if(keyArray != null) {
			    keys = new String[keyArray.length()];
			    for(int c=0; c < keys.length; c++) {
				    keys[c] = keyArray.getString(c);
			    }
		    }

		    RankingApi.getRankingMasters(keys, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

    /**
     * Same as the lookup above, but reads "uniqueKeys" and calls getMultiRankings.
     */
    public static int sakashoRankingGetMyRanks(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    String[] keys = null;
		    final JSONArray keyArray = params.optJSONArray("uniqueKeys");
		    if(keyArray != null) {
			    keys = new String[keyArray.length()];
			    for(int c=0; c < keys.length; c++) {
				    keys[c] = keyArray.getString(c);
			    }
		    }

		    RankingApi.getMultiRankings(keys, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

	/**
	 * Both paging fields are required ints. A missing one fails the whole call as invalid JSON.
	 */
	public static int sakashoRegularRankingGetRegularRankingCategories(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int page = params.getInt("page");
			final int itemsPerPage = params.getInt("ipp");
			RegularRankingApi.getCategories(page, itemsPerPage, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

    public static int sakashoRegularRankingGetRegularRankings(int callId, String paramsJson) {
        final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
        try {
            final JSONObject params = new JSONObject(paramsJson);
	        final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
	        // An int read from "sortOrderByTargetId" and passed on as the second argument.
	        final int ordinal = params.getInt("sortOrderByTargetId");
	        final int page = params.getInt("page");
	        final int itemsPerPage = params.getInt("ipp");
	        RegularRankingApi.getCategoryRanking(categoryId, ordinal, page, itemsPerPage, new PlatformDelegate(callId, taskId));
        } catch (Exception e){
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
        }
        return taskId;
    }

    public static int sakashoRegularRankingGetRegularRankingTopRanks(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);
		    final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
		    final String targetId = JsonFieldReader.optStringOr(params, "targetId", null);
		    final int page = params.getInt("page");
		    final int itemsPerPage = params.getInt("ipp");
		    RegularRankingApi.getCategoryRankingEntry(categoryId, targetId, page, itemsPerPage, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

    /**
     * "playerId" is optional and is passed as a null Integer when absent. "from" and "to" are
     * required.
     */
    public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
		    final String targetId = JsonFieldReader.optStringOr(params, "targetId", null);
		    final int from = params.getInt("from");
		    final int to = params.getInt("to");
		    final Integer playerId = JsonFieldReader.getNullableInt(params, "playerId");
		    RegularRankingApi.getAroundRanking(categoryId, targetId, from, to, playerId, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

	/**
	 * These three token calls ignore paramsJson and always get a task id when callId is positive.
	 */
	public static int sakashoUserTokenCreatePlayer(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.requestPlayerToken(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerSession(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.restoreSession(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoUserTokenGetPlayerStatus(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.getStatus(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	/**
	 * Synchronous: the session is reset before returning, no task id is used and no callback is
	 * sent, so callers always get 0.
	 */
	public static int sakashoUserTokenClearDeviceLoginData(final int callId, String paramsJson) {
		SakashoTokenApi.resetSession();
		return 0;
	}

	/**
	 * Outside debug builds this returns 0 with no callback and no effect. In debug builds it
	 * applies the name and also returns 0.
	 */
	public static int sakashoUserTokenSetDeviceName(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String deviceName = JsonFieldReader.optStringOr(params, "deviceName",null);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.setDeviceName(deviceName, gameId);
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			// No task id was drawn for this call, so the error is reported under task 0.
			ErrorDispatcher.respondError(new PlatformDelegate(callId, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same gate and return value as setting the device name; only the stored value differs.
	 */
	public static int sakashoUserTokenSetUserToken(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String userToken = JsonFieldReader.optStringOr(params, "userToken", null);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.setUserToken(userToken, gameId);
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	public static int sakashoUserTokenGetDeviceName(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.getDeviceName(gameId, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenGetUserToken(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.getUserToken(gameId, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	/**
	 * "keepOtherPlayerDevices" is required, and a missing access token goes through as null.
	 */
	public static int sakashoUserTokenCreatePlayerFromFacebookToken(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String accessToken = JsonFieldReader.optStringOr(params, "accessToken",null);
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithFacebook(accessToken, keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// "originalPlayerId" must be an int, and a null passphrase is passed through
			// unchanged.
			final int originalPlayerId = params.getInt("originalPlayerId");
			final String passphrase = JsonFieldReader.optStringOr(params, "passphrase",null);
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithPassphrase(originalPlayerId, passphrase, keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromTwitter(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to createPlayerFromTwitter as
			// the only argument besides the delegate.
			final boolean hasAlternativeDevice = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.createPlayerFromTwitter(hasAlternativeDevice, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromLine(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to createPlayerFromLine.
			final boolean hasAlternativeDevice = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.createPlayerFromLine(hasAlternativeDevice, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to createPlayerFromFacebook.
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.createPlayerFromFacebook(keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));

		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

    /**
     * Parses JSON requests and forwards them to the platform APIs.
     */
    /**
     * Every handler takes the calling VM's id and a JSON request string, and returns the session
     * id that the eventual response through PlatformDelegate will carry. A vmId of zero or below
     * yields session 0 and no new id is drawn.
     */
    public static int sakashoUserTokenActivateDevice(int vmId, String reqJson) {
        // Zero stays the session id when the caller has no VM, so every response for such a call
        // goes out under session 0.
        int sessionId = 0;
        if (vmId > 0) {
            // A fresh id is drawn before any parsing, so even a request that fails to parse gets
            // its error reported under its own session.
            sessionId = SakashoSystem.nextSessionId();
        }

        // The request string is not read here, so any content, even malformed JSON, starts device
        // activation.
        SakashoTokenApi.activateDevice(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * The request must hold an integer "originalPlayerId". If it is missing or not numeric, the
     * caller gets the error response and no login happens.
     */
    public static int sakashoUserTokenSwitchPlayer(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        // Everything inside this try, including the API call, is reported as "Invalid JSON" if it
        // throws. The same pattern holds in every handler below.
        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            int originalPlayerId = jsonObj.getInt("originalPlayerId");

            SakashoTokenApi.loginWithPlayerIdDebug(
                    originalPlayerId, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            // The error goes to a new delegate with the same vmId and sessionId, so the caller
            // matches it to the id this method returns.
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        // The id is returned whether the request succeeded or failed, because the outcome arrives
        // only through the delegate.
        return sessionId;
    }

    /**
     * "keepOtherPlayerDevices" is required. getBoolean throws when it is absent or not a boolean,
     * and that becomes the error response.
     */
    public static int sakashoUserTokenCreatePlayerFromGoogle(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            boolean keepOtherPlayerDevices = jsonObj.getBoolean("keepOtherPlayerDevices");

            SakashoTokenApi.createPlayerFromGoogle(
                    keepOtherPlayerDevices, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "keepOtherPlayerDevices" is read with getBoolean, so it must be present and boolean, or the
     * error response is sent instead.
     */
    public static int sakashoUserTokenCreatePlayerFromGameCenter(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            boolean keepOtherPlayerDevices = jsonObj.getBoolean("keepOtherPlayerDevices");

            PlatformDelegate delegate = new PlatformDelegate(vmId, sessionId);
            SakashoTokenApi.failWithError(delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is ignored, and a passphrase is requested under the new session.
     */
    public static int sakashoPassphraseGetPassphrase(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        PassphraseApi.requestPassphrase(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    public static int sakashoPassphraseGetIndefinitePassphrase(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        PassphraseApi.reportPassphraseError(
                new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * "logData" is optional. When it is absent or not an array, entries stays null and is passed
     * on as null, which is different from an empty array.
     */
    public static int sakashoLogSendLogInternal(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            // Null here means the request had no log list. An empty JSON array gives a zero-length
            // array instead.
            LogEntry[] entries = null;
            JSONArray entriesJson = jsonObj.optJSONArray("logData");
            if (entriesJson != null) {
                entries = new LogEntry[entriesJson.length()];
                for (int i = 0; i < entries.length; ++i) {
                    LogEntry entry = new LogEntry();
                    // getJSONObject throws if an element is not an object. One bad element fails
                    // the whole request, and nothing is sent.
                    JSONObject entryJson = entriesJson.getJSONObject(i);
                    // A missing label or jsonData is left as null on the entry rather than
                    // rejecting it.
                    entry.label = JsonFieldReader.optStringOr(entryJson, "label", null);
                    entry.jsonData = JsonFieldReader.optStringOr(entryJson, "jsonData", null);
                    entries[i] = entry;
                }
            }

            // This is read after the entries are built, so a missing or non-boolean
            // "useNewEndpoint" still discards the parsed entries and reports an error.
            boolean useNewEndpoint = jsonObj.getBoolean("useNewEndpoint");
            LogSender.sendLogs(
                    entries, useNewEndpoint,
                    new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "name" is optional. When it is absent, a null template name is passed on.
     */
    public static int sakashoCommonTemplateGetCommonTemplate(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            String templateName = JsonFieldReader.optStringOr(jsonObj, "name", null);

            TemplateApi.renderTemplate(
                    templateName, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is not read. The delegate receives the outcome under a new session.
     */
    public static int sakashoPushNotificationBlockPushNotifications(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        PushNotifications.blockPushNotifications(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * No session id is drawn even when vmId is positive. The delegate always carries session 0,
     * and 0 is returned.
     */
    public static int sakashoPushNotificationAcceptPushNotifications(int vmId, String reqJson) {
        PushNotifications.acceptPushNotifications(new PlatformDelegate(vmId, 0));
        return 0;
    }

    public static int sakashoPushNotificationGetPushNotificationStatus(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        PushNotifications.getSubscriptionStatus(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * The method returns 0 and draws no session id. Parse errors are reported under session 0.
     */
    public static int sakashoPushNotificationSetPushNotificationDeviceTokenInternal(
            int vmId,
            String reqJson) {
        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            PushNotifications.onStart();
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    /**
     * "recipientIds" is optional. Absent gives null, and an empty array gives a zero-length array.
     * Each element must be numeric, or getInt throws and the whole send is rejected.
     */
    public static int sakashoPushNotificationSendPushNotification(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            // Null and empty stay distinct here, and the push API receives whichever the request
            // implied.
            int[] playerIds = null;
            JSONArray playerIdsJson = jsonObj.optJSONArray("recipientIds");
            if (playerIdsJson != null) {
                playerIds = new int[playerIdsJson.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIdsJson.getInt(i);
                }
            }

            String message = JsonFieldReader.optStringOr(jsonObj, "message", null);

            // getNullableInt keeps "timeToLive" and "iOSBadgeNumber" as Integer, so an absent
            // value reaches the API as null rather than 0.
            Integer timeToLive = JsonFieldReader.getNullableInt(jsonObj, "timeToLive");
            // Every string option below falls back to null when absent. The API decides the
            // defaults.
            String iosCategory = JsonFieldReader.optStringOr(jsonObj, "iOSCategory", null);
            Integer iosBadgeNumber = JsonFieldReader.getNullableInt(jsonObj, "iOSBadgeNumber");
            String iosSoundPath = JsonFieldReader.optStringOr(jsonObj, "iOSSoundPath", null);
            String androidMessageTitle = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidMessageTitle",
                    null);
            String androidCollapseKey = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidCollapseKey",
                    null);
            String androidLargeIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconName",
                    null);
            String androidLargeIconUrl = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconUrl",
                    null);
            String androidSmallIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidSmallIconName",
                    null);
            // "extras" is taken as a string, not as a nested JSON object.
            String ckExtras = JsonFieldReader.optStringOr(jsonObj, "extras", null);

            // The argument order must match sendPushToRecipients exactly. Several neighbours are
            // Strings, so a swap would still compile.
            PushNotifications.sendPushToRecipients(
                    playerIds, message, timeToLive, iosCategory, iosBadgeNumber, iosSoundPath,
                    androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
                    androidSmallIconName, ckExtras, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * This takes the same options as the recipient send, but without "recipientIds". The
     * recipients are left to sendPushToFriends.
     */
    public static int sakashoPushNotificationSendPushNotificationToFriends(int vmId,
            String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String message = JsonFieldReader.optStringOr(jsonObj, "message", null);

            // An absent timeToLive or badge number is passed as null, not 0.
            Integer timeToLive = JsonFieldReader.getNullableInt(jsonObj, "timeToLive");
            String iosCategory = JsonFieldReader.optStringOr(jsonObj, "iOSCategory", null);
            Integer iosBadgeNumber = JsonFieldReader.getNullableInt(jsonObj, "iOSBadgeNumber");
            String iosSoundPath = JsonFieldReader.optStringOr(jsonObj, "iOSSoundPath", null);
            String androidMessageTitle = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidMessageTitle",
                    null);
            String androidCollapseKey = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidCollapseKey",
                    null);
            String androidLargeIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconName",
                    null);
            String androidLargeIconUrl = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconUrl",
                    null);
            String androidSmallIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidSmallIconName",
                    null);
            String ckExtras = JsonFieldReader.optStringOr(jsonObj, "extras", null);

            // Adjacent String parameters make the order easy to get wrong without a compile error.
            // Keep it aligned with sendPushToFriends.
            PushNotifications.sendPushToFriends(
                    message, timeToLive, iosCategory, iosBadgeNumber, iosSoundPath,
                    androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
                    androidSmallIconName, ckExtras, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * This takes the same options as the friends send, and the audience is chosen by
     * sendPushToAll.
     */
    public static int sakashoPushNotificationSendPushNotificationToAllUsers(int vmId,
            String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String message = JsonFieldReader.optStringOr(jsonObj, "message", null);

            // Nullable ints keep an absent value distinct from an explicit 0.
            Integer timeToLive = JsonFieldReader.getNullableInt(jsonObj, "timeToLive");
            String iosCategory = JsonFieldReader.optStringOr(jsonObj, "iOSCategory", null);
            Integer iosBadgeNumber = JsonFieldReader.getNullableInt(jsonObj, "iOSBadgeNumber");
            String iosSoundPath = JsonFieldReader.optStringOr(jsonObj, "iOSSoundPath", null);
            String androidMessageTitle = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidMessageTitle",
                    null);
            String androidCollapseKey = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidCollapseKey",
                    null);
            String androidLargeIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconName",
                    null);
            String androidLargeIconUrl = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidLargeIconUrl",
                    null);
            String androidSmallIconName = JsonFieldReader.optStringOr(
                    jsonObj,
                    "androidSmallIconName",
                    null);
            String ckExtras = JsonFieldReader.optStringOr(jsonObj, "extras", null);

            // Keep the argument order in step with sendPushToAll. Every string is positional.
            PushNotifications.sendPushToAll(
                    message, timeToLive, iosCategory, iosBadgeNumber, iosSoundPath,
                    androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl,
                    androidSmallIconName, ckExtras, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is ignored, no session is drawn, and 0 is returned.
     */
    public static int sakashoPushNotificationRegisterPushNotificationSettings(
            int vmId,
            String reqJson) {
        PushNotifications.onStop();
        return 0;
    }

    /**
     * No session is drawn. The result is not reported through a delegate, and only a parse failure
     * produces a response, under session 0.
     */
    public static int sakashoPushNotificationCreateNotificationChannel(int vmId, String reqJson) {
        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String channelId = JsonFieldReader.optStringOr(jsonObj, "id", null);
            String name = JsonFieldReader.optStringOr(jsonObj, "name", null);
            // "importance" is required and numeric. "id" and "name" may be absent and are then
            // passed as null.
            int importance = jsonObj.getInt("importance");

            PushNotifications.createNotificationChannel(channelId, name, importance);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, 0), "System error: Invalid JSON");
        }

        return 0;
    }

    /**
     * "page" and "ipp" are both required integers. A missing one fails the request before any
     * fetch.
     */
    public static int sakashoInquiryGetInquiryResponses(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            int page = jsonObj.getInt("page");
            int ipp = jsonObj.getInt("ipp");

            InquiryApi.getInquiries(page, ipp, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "uid" is required. getInt throws when it is absent or not numeric.
     */
    public static int sakashoInquiryGetInquiryResponse(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            int uid = jsonObj.getInt("uid");

            InquiryApi.getInquiry(uid, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * Both "uid" and "state" must be integers. The state value is forwarded without any range
     * check here.
     */
    public static int sakashoInquirySetInquiryResponseStatus(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            int uid = jsonObj.getInt("uid");
            int state = jsonObj.getInt("state");

            InquiryApi.setInquiryFlag(uid, state, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * Only "uid" is read and required, and it is passed to setInquiryFlagDefault.
     */
    public static int sakashoInquiryDeleteInquiryResponse(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            int uid = jsonObj.getInt("uid");

            InquiryApi.setInquiryFlagDefault(uid, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "subject" and "body" may be absent and become null. "inReplyToUid" stays null when absent,
     * so a new thread and a reply differ only by that field.
     */
    public static int sakashoInquirySendInquiry(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            String subject = JsonFieldReader.optStringOr(jsonObj, "subject", null);
            String body = JsonFieldReader.optStringOr(jsonObj, "body", null);
            Integer inReplyToUid = JsonFieldReader.getNullableInt(jsonObj, "inReplyToUid");

            InquiryApi.createInquiry(
                    subject, body, inReplyToUid, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "searchQuery" is optional, and null is forwarded when it is absent.
     */
    public static int sakashoInquiryGetInquiryResponsesNumber(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);
            String query = JsonFieldReader.optStringOr(jsonObj, "searchQuery", null);

            InquiryApi.getInquiryReplyCount(query, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is not read, and the word list is fetched under the new session.
     */
    public static int sakashoNgWordsGetNgWords(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        SakashoNgWords.fetchNgWords(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * "targets" is optional. Absent or non-object gives a null map, which is distinct from an
     * empty map.
     */
    public static int sakashoNgWordsValidate(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            // Null is passed on when the request had no targets object.
            Map<String, String> targets = null;
            JSONObject targetsJson = jsonObj.optJSONObject("targets");
            if (targetsJson != null) {
                targets = new HashMap<String, String>();
                // JSONObject keys are unique, so put never overwrites an earlier entry.
                Iterator<String> iter = targetsJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Keys whose value is absent or null are left out of the map instead of
                    // failing the request.
                    String value = JsonFieldReader.optStringOr(targetsJson, key, null);
                    if (value != null) {
                        targets.put(key, value);
                    }
                }
            }

            SakashoNgWords.validateTargets(targets, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * All three settings are optional strings and are passed as null when absent.
     */
    public static int sakashoNgWordsInitializeMorphEngine(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String systemDicPath = JsonFieldReader.optStringOr(jsonObj, "systemDicPath", null);
            String userDicPath = JsonFieldReader.optStringOr(jsonObj, "userDicPath", null);
            String ngWords = JsonFieldReader.optStringOr(jsonObj, "ngWords", null);

            SakashoNgWords.initializeDictionary(
                    systemDicPath, userDicPath, ngWords,
                    new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "text" may be absent, and validateText then receives null.
     */
    public static int sakashoNgWordsValidateAtClientSide(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String text = JsonFieldReader.optStringOr(jsonObj, "text", null);

            SakashoNgWords.validateText(text, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is not read.
     */
    public static int sakashoNgWordsFinishMorphEngine(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        SakashoNgWords.finishWithResponse(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * The request string is ignored, and the status is reported under the new session.
     */
    public static int sakashoNgWordsGetMorphEngineStatus(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        SakashoNgWords.reportInitialized(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * "logData" is optional, as in sakashoLogSendLogInternal. Null is forwarded when it is absent.
     */
    public static int sakashoHadoopLogSendLogToHadoop(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            LogEvent[] events = null;
            JSONArray eventsJson = jsonObj.optJSONArray("logData");
            if (eventsJson != null) {
                events = new LogEvent[eventsJson.length()];
                for (int i = 0; i < events.length; ++i) {
                    LogEvent entry = new LogEvent();
                    // A non-object element throws here and aborts the whole batch, and the error
                    // response is sent instead.
                    JSONObject entryJson = eventsJson.getJSONObject(i);
                    // Field reading is left to LogEvent. Anything it throws is reported as the
                    // same JSON error.
                    entry.readFromJson(entryJson);
                    events[i] = entry;
                }
            }

            HadoopLogApi.sendLogEvents(events, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "year" and "month" are both required integers. No range check is made here.
     */
    public static int sakashoBirthdaySetBirthday(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            int year = jsonObj.getInt("year");
            int month = jsonObj.getInt("month");

            BirthdayApi.setBirthday(year, month, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The request string is not read.
     */
    public static int sakashoBirthdayGetAgeZone(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        BirthdayApi.getAgeZone(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * "player_ids" uses a snake_case key, unlike the camelCase keys elsewhere. Absent gives null,
     * and every element must be numeric.
     */
    public static int sakashoBirthdayJudgeAgeMatching(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            int[] playerIds = null;
            JSONArray playerIdsJson = jsonObj.optJSONArray("player_ids");
            if (playerIdsJson != null) {
                playerIds = new int[playerIdsJson.length()];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = playerIdsJson.getInt(i);
                }
            }

            BirthdayApi.getAgeMatching(playerIds, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "keys" is optional. Absent gives null, which is distinct from an empty array. getString
     * throws on a JSON null element.
     */
    public static int sakashoAchievementGetAchievementRecords(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String[] keys = null;
            JSONArray keysJson = jsonObj.optJSONArray("keys");
            if (keysJson != null) {
                keys = new String[keysJson.length()];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = keysJson.getString(i);
                }
            }

            AchievementsApi.getAchievements(keys, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * The keys are parsed as in sakashoAchievementGetAchievementRecords, then passed to
     * unlockAchievements.
     */
    public static int sakashoAchievementClaimAchievementPrizes(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String[] keys = null;
            JSONArray keysJson = jsonObj.optJSONArray("keys");
            if (keysJson != null) {
                keys = new String[keysJson.length()];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = keysJson.getString(i);
                }
            }

            AchievementsApi.unlockAchievements(keys, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * "keys" and "names" are parsed independently. Either may be null, and their lengths are not
     * checked against each other here.
     */
    public static int sakashoAchievementClaimAchievementPrizesAndSave(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String[] keys = null;
            JSONArray keysJson = jsonObj.optJSONArray("keys");
            if (keysJson != null) {
                keys = new String[keysJson.length()];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = keysJson.getString(i);
                }
            }

            String[] names = null;
            JSONArray namesJson = jsonObj.optJSONArray("names");
            if (namesJson != null) {
                names = new String[namesJson.length()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = namesJson.getString(i);
                }
            }

            // "playerData" may be absent and then becomes null. "asReceived" and "replace" are
            // required booleans.
            String playerData = JsonFieldReader.optStringOr(jsonObj, "playerData", null);
            boolean asReceived = jsonObj.getBoolean("asReceived");
            boolean replace = jsonObj.getBoolean("replace");

            // asReceived and replace are adjacent booleans, so swapping them would compile without
            // error. Keep the order matched to updatePlayerAchievements.
            AchievementsApi.updatePlayerAchievements(
                    keys, names, playerData, asReceived, replace,
                    new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * This parses keys the same way, but sends them to AchievementApi rather than AchievementsApi.
     */
    public static int sakashoRepeatedAchievementGetAchievementRecords(int vmId, String reqJson) {
        int sessionId = 0;
        if (vmId > 0) {
            sessionId = SakashoSystem.nextSessionId();
        }

        try {
            JSONObject jsonObj = new JSONObject(reqJson);

            String[] keys = null;
            JSONArray keysJson = jsonObj.optJSONArray("keys");
            if (keysJson != null) {
                keys = new String[keysJson.length()];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = keysJson.getString(i);
                }
            }

            AchievementApi.getRepeatedAchievements(keys, new PlatformDelegate(vmId, sessionId));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);
            ErrorDispatcher.respondError(
                    new PlatformDelegate(vmId, sessionId), "System error: Invalid JSON");
        }

        return sessionId;
    }

    /**
     * Each method parses one JSON argument object, forwards the values to an API call, and returns the
     * request id. The caller can match later results to the call through that id.
     */
    public static int sakashoRepeatedAchievementClaimAchievementPrizes(int handle, String argsJson) {
        // A positive handle takes a fresh id from SakashoSystem. A zero or negative handle skips
        // the counter and returns 0, so callers cannot tell such calls apart by id.
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            // Any exception thrown in this try block is caught below, including one raised inside
            // the API call itself. It is reported as invalid JSON either way.
            JSONObject body = new JSONObject(argsJson);
            // A missing or non-array "keys" value leaves keys null, not empty. An empty JSON array
            // gives a zero-length array. The API sees these two cases as different inputs.
            JSONArray jsonKeys = body.optJSONArray("keys");
            String[] keys = null;
            if (jsonKeys != null) {
                keys = new String[jsonKeys.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = jsonKeys.getString(i);
                }
            }

            // The delegate carries both handle and requestId, so the response is tagged with the
            // id this method returns.
            AchievementApi.postRepeatedAchievements(keys, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            // On failure the same handle and requestId go to ErrorDispatcher. The caller still
            // gets exactly one response for the id it received.
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        // The id is returned even when parsing failed, because the error response above was
        // already sent under it.
        return requestId;
    }
    /**
     * This method reads "keys" and "names" the same way as the method above: a missing array gives
     * null and an empty array gives a zero-length array.
     */
    public static int sakashoRepeatedAchievementClaimAchievementPrizesAndSave(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            JSONArray jsonKeys = body.optJSONArray("keys");
            String[] keys = null;
            if (jsonKeys != null) {
                keys = new String[jsonKeys.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = jsonKeys.getString(i);
                }
            }

            JSONArray jsonNames = body.optJSONArray("names");
            String[] names = null;
            if (jsonNames != null) {
                names = new String[jsonNames.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = jsonNames.getString(i);
                }
            }


            // A missing "playerData" is passed on as null. "asReceived" and "replace" have no
            // default, so a missing or non-boolean value throws and produces the error response.
            String playerData = JsonFieldReader.optStringOr(body, "playerData",  null);
            // The JSON key "asReceived" feeds forceSync, and "replace" feeds force. The argument
            // order of updatePlayerAchievements depends on this pairing.
            boolean forceSync = body.getBoolean("asReceived");
            boolean force = body.getBoolean("replace");
            AchievementApi.updatePlayerAchievements(keys, names, playerData, forceSync, force, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoItemSetGetItemSetRecord(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String name = JsonFieldReader.optStringOr(body, "itemSetName", null);
            // Both display-digit values are required. A missing key throws, and no request is
            // made.
            int itemProbability = body.getInt("itemProbabilityDisplayDigit");
            int groupKeyProbability = body.getInt("groupKeyProbabilityDisplayDigit");
            ItemSetApi.getItemSetItems(name, itemProbability, groupKeyProbability, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * This method never parses argsJson, so malformed input is not detected here. Any exception
     * from the API call is not caught and reaches the caller.
     */
    public static int sakashoSupportSiteGetToken(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.requestTemporaryToken(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetInformationURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getInformation(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetInquiryURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getInquiries(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetOpinionURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getOpinionForm(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetCommonTemplateURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String name = JsonFieldReader.optStringOr(body, "name", null);
            SakashoApi.getTemplate(name, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * A missing "ids" value is passed as a null array. Any element that getInt cannot read as an
     * int aborts the whole request with the error response.
     */
    public static int sakashoSupportSiteGetRemainingForCurrencyIdsURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            JSONArray jsonCurrencyIds = body.optJSONArray("ids");
            int[] currencyIds = null;
            if (jsonCurrencyIds != null) {
                currencyIds = new int[jsonCurrencyIds.length()];
                for (int i = 0; i < currencyIds.length; i++) {
                    currencyIds[i] = jsonCurrencyIds.getInt(i);
                }
            }

            SakashoApi.getVirtualCurrencyBalances(currencyIds, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetConstrainedPlayerDataURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getPlayerSavedData(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetConstrainedPlayerDataEditURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String label = JsonFieldReader.optStringOr(body, "label", null);
            SakashoApi.editPlayerSavedData(label, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetOriginalTemplateURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String name = JsonFieldReader.optStringOr(body, "name", null);
            SakashoApi.getOriginalTemplate(name, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetViolationReportURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            // "offenderPlayerId" is required and read as an int. The name and extra text may be
            // missing and are then passed as null.
            int idolId = body.getInt("offenderPlayerId");
            String idolName = JsonFieldReader.optStringOr(body, "offenderPlayerName", null);
            String violationType = JsonFieldReader.optStringOr(body, "violationContentExtra", null);
            SakashoApi.reportViolation(idolId, idolName, violationType, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetGuildBbsThreadURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getGuildThreads(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    /**
     * Locale and time zone are read independently. Either one can be null when its key is absent,
     * and the call is still made.
     */
    public static int sakashoSupportSiteSetLocaleAndTimeZone(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String locale = JsonFieldReader.optStringOr(body, "locale", null);
            String timeZone = JsonFieldReader.optStringOr(body, "timeZone", null);
            SakashoApi.setLocalization(locale, timeZone, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetLocaleAndTimeZone(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getLocalization(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteGetInformationDetailURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String keyName = JsonFieldReader.optStringOr(body, "keyName", null);
            SakashoApi.getInformationDetail(keyName, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoSupportSiteGetInformationTopURL(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        SakashoApi.getInformationTop(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoSupportSiteBuildUrl(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String path = JsonFieldReader.optStringOr(body, "path", null);
            String lang = JsonFieldReader.optStringOr(body, "lang", null);
            SakashoApi.getTokenizedUrl(path, lang, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoOpinionGetOpinionCategories(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        OpinionApi.getOpinionCategories(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoOpinionPostOpinion(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            // categoryId is read as a nullable Integer, so an absent category can reach
            // postOpinion as null instead of failing like getInt would.
            Integer categoryId = JsonFieldReader.getNullableInt(body, "categoryId");
            String comment = JsonFieldReader.optStringOr(body, "message", null);
            OpinionApi.postOpinion(categoryId, comment, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoBbsGetThreadCommentRecord(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            BbsApi.getComment(threadId, commentIndex, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * The locals are filled from differently named keys: "writerId" goes to excludeStatus,
     * "excludeDeleted" to excludeSage, "sortOrder" to sortKey, "page" to sortOrder and "ipp" to
     * limit. Argument position in listComments decides the meaning, not the local name. All six
     * keys are required.
     */
    public static int sakashoBbsGetThreadComments(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadOwnerId = body.getInt("threadId");
            int excludeStatus = body.getInt("writerId");
            boolean excludeSage = body.getBoolean("excludeDeleted");
            int sortKey = body.getInt("sortOrder");
            int sortOrder = body.getInt("page");
            int limit = body.getInt("ipp");
            BbsApi.listComments(threadOwnerId, excludeStatus, excludeSage, sortKey, sortOrder, limit, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoBbsGetThreadCommentMarks(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadOwnerId = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            int markType = body.getInt("markType");
            // "page" is passed in the position named sortOrder and "ipp" in the position named
            // limit.
            int sortOrder = body.getInt("page");
            int limit = body.getInt("ipp");
            BbsApi.getCommentMark(threadOwnerId, commentIndex, markType, sortOrder, limit, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoBbsGetThreads(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            // Eight keys are read here. Only "threadGroup" may be absent (it becomes null). A
            // missing int or boolean key throws before listThreads runs.
            int threadType = body.getInt("op");
            int threadOwnerId = body.getInt("threadOwnerId");
            String threadGroup = JsonFieldReader.optStringOr(body, "threadGroup", null);
            boolean excludeStatus = body.getBoolean("excludeBlockedThreads");
            int sortKey = body.getInt("sortKey");
            int sortOrder = body.getInt("sortOrder");
            // The "page" value goes to the offset parameter as given. No conversion from page
            // number to item offset happens in this method.
            int offset = body.getInt("page");
            int limit = body.getInt("ipp");
            BbsApi.listThreads(threadType, threadOwnerId, threadGroup, excludeStatus, sortKey, sortOrder, offset, limit, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * As in listComments, the locals follow argument positions in createThread. "minCommentBytes",
     * "maxCommentBytes", "maxComments", "expireDays" and "threadScore" land in lifetime,
     * accessLimit, readLimit, writeLimit and updateLimit, in that order.
     */
    public static int sakashoBbsCreateThread(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            String title = JsonFieldReader.optStringOr(body, "title", null);
            String body2 = JsonFieldReader.optStringOr(body, "detail", null);
            String group = JsonFieldReader.optStringOr(body, "threadGroup", null);
            String status = JsonFieldReader.optStringOr(body, "extra", null);
            int lifetime = body.getInt("minCommentBytes");
            int accessLimit = body.getInt("maxCommentBytes");
            int readLimit = body.getInt("maxComments");
            int writeLimit = body.getInt("expireDays");
            int updateLimit = body.getInt("threadScore");
            // Each player-id list is optional. An absent key gives null, and an empty array gives
            // a zero-length int array.
            JSONArray jsonReadRoles = body.optJSONArray("readPlayerIds");
            int[] readRoles = null;
            if (jsonReadRoles != null) {
                readRoles = new int[jsonReadRoles.length()];
                for (int i = 0; i < readRoles.length; i++) {
                    readRoles[i] = jsonReadRoles.getInt(i);
                }
            }

            JSONArray jsonWriteRoles = body.optJSONArray("writePlayerIds");
            int[] writeRoles = null;
            if (jsonWriteRoles != null) {
                writeRoles = new int[jsonWriteRoles.length()];
                for (int i = 0; i < writeRoles.length; i++) {
                    writeRoles[i] = jsonWriteRoles.getInt(i);
                }
            }

            JSONArray jsonUpdateRoles = body.optJSONArray("updatePlayerIds");
            int[] updateRoles = null;
            if (jsonUpdateRoles != null) {
                updateRoles = new int[jsonUpdateRoles.length()];
                for (int i = 0; i < updateRoles.length; i++) {
                    updateRoles[i] = jsonUpdateRoles.getInt(i);
                }
            }

            // "applyOwnerBlacklist" is read as an int, not a boolean, and is required.
            int includeManager = body.getInt("applyOwnerBlacklist");
            BbsApi.createThread(title, body2, group, status, lifetime, accessLimit, readLimit, writeLimit, updateLimit, readRoles, writeRoles, updateRoles, includeManager, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * "content", "nickname" and "extra" may be absent and become null. "threadId", "replyTo" and
     * "sage" are required.
     */
    public static int sakashoBbsCreateThreadComment(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            String message = JsonFieldReader.optStringOr(body, "content", null);
            String authorName = JsonFieldReader.optStringOr(body, "nickname", null);
            String extra = JsonFieldReader.optStringOr(body, "extra", null);
            int replyTo = body.getInt("replyTo");
            boolean hidden = body.getBoolean("sage");
            BbsApi.createComment(threadId, message, authorName, extra, replyTo, hidden, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * This method has the same field mapping as sakashoBbsCreateThread, with a required "threadId"
     * added at the front of the updateThread arguments.
     */
    public static int sakashoBbsUpdateThread(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            String title = JsonFieldReader.optStringOr(body, "title", null);
            String body2 = JsonFieldReader.optStringOr(body, "detail", null);
            String group = JsonFieldReader.optStringOr(body, "threadGroup", null);
            String status = JsonFieldReader.optStringOr(body, "extra", null);
            int lifetime = body.getInt("minCommentBytes");
            int accessLimit = body.getInt("maxCommentBytes");
            int readLimit = body.getInt("maxComments");
            int writeLimit = body.getInt("expireDays");
            int updateLimit = body.getInt("threadScore");
            // The optional id lists here follow the same null and empty rules as in
            // sakashoBbsCreateThread.
            JSONArray jsonReadRoles = body.optJSONArray("readPlayerIds");
            int[] readRoles = null;
            if (jsonReadRoles != null) {
                readRoles = new int[jsonReadRoles.length()];
                for (int i = 0; i < readRoles.length; i++) {
                    readRoles[i] = jsonReadRoles.getInt(i);
                }
            }

            JSONArray jsonWriteRoles = body.optJSONArray("writePlayerIds");
            int[] writeRoles = null;
            if (jsonWriteRoles != null) {
                writeRoles = new int[jsonWriteRoles.length()];
                for (int i = 0; i < writeRoles.length; i++) {
                    writeRoles[i] = jsonWriteRoles.getInt(i);
                }
            }

            JSONArray jsonUpdateRoles = body.optJSONArray("updatePlayerIds");
            int[] updateRoles = null;
            if (jsonUpdateRoles != null) {
                updateRoles = new int[jsonUpdateRoles.length()];
                for (int i = 0; i < updateRoles.length; i++) {
                    updateRoles[i] = jsonUpdateRoles.getInt(i);
                }
            }

            int includeManager = body.getInt("applyOwnerBlacklist");
            BbsApi.updateThread(threadId, title, body2, group, status, lifetime, accessLimit, readLimit, writeLimit, updateLimit, readRoles, writeRoles, updateRoles, includeManager, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * "threadId" and "commentIndex" together identify the comment. Both are required ints, read
     * before the optional text fields.
     */
    public static int sakashoBbsUpdateThreadComment(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadKey = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            String message = JsonFieldReader.optStringOr(body, "content", null);
            String authorName = JsonFieldReader.optStringOr(body, "nickname", null);
            String extra = JsonFieldReader.optStringOr(body, "extra", null);
            int replyTo = body.getInt("replyTo");
            boolean hidden = body.getBoolean("sage");
            BbsApi.updateComment(threadKey, commentIndex, message, authorName, extra, replyTo, hidden, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * addMark and removeMark take the same three required ints. A missing "markType" aborts with
     * the error response.
     */
    public static int sakashoBbsMarkThreadComment(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            int vote = body.getInt("markType");
            BbsApi.addMark(threadId, commentIndex, vote, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoBbsUnmarkThreadComment(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            int vote = body.getInt("markType");
            BbsApi.removeMark(threadId, commentIndex, vote, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * Only "threadId" is read. Any other keys in argsJson are ignored.
     */
    public static int sakashoBbsDeleteThread(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            BbsApi.deleteThread(threadId, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    public static int sakashoBbsDeleteThreadComment(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int threadId = body.getInt("threadId");
            int commentIndex = body.getInt("commentIndex");
            BbsApi.deleteComment(threadId, commentIndex, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
    /**
     * The token request takes no arguments, so argsJson is unused. Exceptions from
     * fetchPlayerToken are not caught here.
     */
    public static int sakashoGameServerLinkageGetLinkagePlayerToken(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        PlayerTokenApi.fetchPlayerToken(new PlatformDelegate(handle, requestId));
        return requestId;
    }
    public static int sakashoNormalLotProductGetNormalLotItems(int handle, String argsJson) {
        int requestId =  handle > 0 ? SakashoSystem.nextRequestId() : 0;
        try {
            JSONObject body = new JSONObject(argsJson);
            int productId = body.getInt("productId");
            // The "quantity" key feeds lotCount. It is required and is passed without any range
            // check.
            int lotCount = body.getInt("quantity");
            LotItemApi.getNormalLotItem(productId, lotCount, new PlatformDelegate(handle, requestId));
        } catch (Exception error) {
            SakashoSystem.logSystemError();
            new StringBuilder("System error. Invalid JSON: ").append(argsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(handle, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Static entry points that turn a JSON request string into an API call. Each returns a request id
     * and reports its result, or any parse failure, through a PlatformDelegate built from the caller's
     * cbClass and that id.
     */
    // -----------------------------------------------------------------------------------------
    // Request wrappers
    // -----------------------------------------------------------------------------------------

    public static int sakashoPlayerCounterGetPlayerCounterMasters(int cbClass, String reqJson) {
        // The id stays 0 when cbClass is not positive, so callers that pass no callback class all
        // get 0 back and cannot tell their requests apart.
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        // Every exception in this block is caught, not only JSON errors. A missing key, a wrong
        // value type, or an exception thrown by the API call itself is therefore reported as
        // "Invalid JSON".
        try {
            JSONObject req = new JSONObject(reqJson);
            // "label" is optional and is read as a nullable int, while "page" and "ipp" are
            // required. If either is missing, getInt throws and the error path runs.
            PlayerCounterApi.getMasters(JsonFieldReader.getNullableInt(req, "label"),
                    req.getInt("page"), req.getInt("ipp"),
                    new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            // The result of this call is discarded, and the StringBuilder on the next line is
            // never used. Neither has any effect on what reaches the delegate.
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            // A fresh delegate is built here because the one in the try block may never have been
            // created. It carries the same cbClass and requestId, so the error reaches the same
            // callback.
            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterGetPlayerCounters(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            // playerIds stays null when the key is absent, which is not the same as an empty
            // array. A present but empty JSON array gives a zero-length int array.
            int[] playerIds = null;
            String label = JsonFieldReader.optStringOr(req, "playerCounterMasterName", null);
            JSONArray playerIdsJson = req.optJSONArray("playerIds");
            if (playerIdsJson != null) {
                playerIds = new int[playerIdsJson.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    // getInt fails on a non-numeric element, so one bad id sends the whole request
                    // down the error path rather than being skipped.
                    playerIds[i] = playerIdsJson.getInt(i);
                }
            }
            PlayerCounterApi.getMasterCountersForPlayers(label, playerIds, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerCounterUpdatePlayerCounter(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            String label = JsonFieldReader.optStringOr(req, "playerCounterMasterName", null);
            PlayerCounterApi.updateMasterCounter(label,
                    req.getInt("playerId"), req.getInt("countDelta"),
                    new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Each criteria element must be a JSON object. TargetCounter.readFromJson reads it, and any
     * failure there is reported as invalid JSON.
     */
    public static int sakashoPlayerCounterGetPlayersCounters(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            TargetCounter[] criteria = null;
            JSONArray criteriaJson = req.optJSONArray("criteria");
            if (criteriaJson != null) {
                criteria = new TargetCounter[criteriaJson.length()];
                for (int i = 0; i < criteria.length; i++) {
                    TargetCounter t = new TargetCounter();
                    t.readFromJson(criteriaJson.getJSONObject(i));
                    criteria[i] = t;
                }
            }
            PlayerCounterApi.getTargetCounters(criteria, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Each element of "playerCounterInfo" becomes one CounterUpdate. "playerId" and "countDelta"
     * are required in every element, and the master name may be null.
     */
    public static int sakashoPlayerCounterUpdatePlayerCounters(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            CounterUpdate[] arrangements = null;
            JSONArray arrangementsJson = req.optJSONArray("playerCounterInfo");
            if (arrangementsJson != null) {
                arrangements = new CounterUpdate[arrangementsJson.length()];
                for (int i = 0; i < arrangements.length; i++) {
                    CounterUpdate a = new CounterUpdate();
                    JSONObject j = arrangementsJson.getJSONObject(i);
                    a.playerId = j.getInt("playerId");
                    a.playerCounterMasterName = JsonFieldReader.optStringOr(j, "playerCounterMasterName", null);
                    a.countDelta = j.getInt("countDelta");
                    arrangements[i] = a;
                }
            }
            PlayerCounterApi.updateCounters(arrangements, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * reqJson is ignored here. There is no parsing and no try block, so an exception from
     * getMasterGroups is not turned into an error callback.
     */
    public static int sakashoMasterGroupGetMasterGroups(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        MasterGroupApi.getAllMasterGroups(new PlatformDelegate(cbClass, requestId));
        return requestId;
    }

    /**
     * masterNames is null when "masterGroupNames" is absent. getString throws on a non-string
     * element, which aborts the request.
     */
    public static int sakashoMasterGroupGetMasterGroupRecords(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            String[] masterNames = null;
            JSONArray masterNamesJson = req.optJSONArray("masterGroupNames");
            if (masterNamesJson != null) {
                masterNames = new String[masterNamesJson.length()];
                for (int i = 0; i < masterNames.length; i++) {
                    masterNames[i] = masterNamesJson.getString(i);
                }
            }
            MasterGroupApi.getMasterGroups(masterNames, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "page" and "ipp" are both required. No range check happens here, so zero or negative values
     * are passed straight to getBlacklist.
     */
    public static int sakashoPlayerBlacklistGetBlacklist(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            PlayerBlacklistApi.getBlacklist(json.getInt("page"), json.getInt("ipp"),
                    new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsBlacklisted(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            PlayerBlacklistApi.getBlacklistEntry(json.getInt("playerId"), new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistIsOnBlacklistOf(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            PlayerBlacklistApi.checkBlacklisted(json.getInt("playerId"), new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Add and remove share the same parsing. A missing "playerIds" key passes null, not an empty
     * array, to the blacklist API.
     */
    public static int sakashoPlayerBlacklistAddToBlacklist(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int[] playerIds = null;
            JSONArray playerIdJson = json.optJSONArray("playerIds");
            if (playerIdJson != null) {
                playerIds = new int[playerIdJson.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdJson.getInt(i);
                }
            }
            PlayerBlacklistApi.addPlayersToBlacklist(playerIds, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoPlayerBlacklistRemoveFromBlacklist(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int[] playerIds = null;
            JSONArray playerIdJson = json.optJSONArray("playerIds");
            if (playerIdJson != null) {
                playerIds = new int[playerIdJson.length()];
                for (int i = 0; i < playerIds.length; i++) {
                    playerIds[i] = playerIdJson.getInt(i);
                }
            }
            PlayerBlacklistApi.removePlayersFromBlacklist(playerIds, new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * This builds the request inline instead of going through an API class. The path is
     * "/v1/guild/" plus the id, so guildId 42 gives "/v1/guild/42".
     */
    public static int sakashoGuildGetGuildRecord(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int guildId = json.getInt("guildId");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + guildId;
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath;
            // httpMethod 0 is used for every read-only path in this class. The values used here
            // are 0, 1, 2 and 3, and the mapping of each number to a verb lives in SakashoRequest.
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * This method reads "guild_id" in snake case, while sakashoGuildGetGuildRecord reads
     * "guildId". Callers must send the key spelled exactly as each method reads it.
     */
    public static int sakashoGuildSendGuildRequest(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int guildId = json.getInt("guild_id");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + guildId;
            SakashoRequest request = new SakashoRequest();
            // Guild id 7 gives the path "/v1/guild/request/7", sent with method 1 and no body.
            request.apiPath = "/v1/guild/request" + idPath;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * reqJson is ignored and the path carries no id. It uses the same base path as
     * sendGuildRequest, but with method 3.
     */
    public static int sakashoGuildDeleteGuildRequest(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
        // This path and the others without a try block have no catch, so an exception from send
        // propagates to the caller instead of reaching the delegate.
        StringBuilder builder = new StringBuilder().append("/v1/guild/request");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * name and description may come out null when absent. Whether null passes is decided by
     * ParamValidator.validate, and the required fields are read first, so a missing one fails
     * as invalid JSON before validation runs.
     */
    public static int sakashoGuildCreateGuild(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            String name = JsonFieldReader.optStringOr(json, "name", null);
            String description = JsonFieldReader.optStringOr(json, "description", null);
            int policyId = json.getInt("policyId");
            boolean autoAccept = json.getBoolean("autoAccept");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            // A validation failure is reported with ILLEGAL_ARGUMENT instead of the generic text.
            // The early return skips building and sending the request, and still hands back the
            // id.
            try {
                ParamValidator.checkStringNotEmpty(name);
                ParamValidator.checkStringNotEmpty(description);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }
            StringBuilder builder = new StringBuilder().append("/v1/guild");
            // Body keys are snake case, while the incoming keys are camel case: policyId becomes
            // policy_id and autoAccept becomes auto_accept.
            JSONObject body = new JSONObject();
            try {
                // A null name passed to put removes the "name" key instead of writing a JSON null,
                // so an absent field is simply omitted from the body.
                body.put("name", name);
                body.put("description", description);
                body.put("policy_id", policyId);
                body.put("auto_accept", autoAccept);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                return requestId;
            }
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.httpMethod = 1;
            // The body is sent as the serialized JSON string. For name "A", description "B",
            // policy 1 and auto accept true, that is an object with name, description, policy_id
            // and auto_accept, in whatever key order JSONObject produces.
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Claim, leave and status take no input. reqJson is never read, so even malformed JSON still
     * sends the request.
     */
    public static int sakashoGuildClaimGuildPoint(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
        StringBuilder builder = new StringBuilder().append("/v1/guild/claim_point");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetMyGuildStatus(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
        StringBuilder builder = new StringBuilder().append("/v1/guild/me/status");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    public static int sakashoGuildGetGuildPolicyRecords(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
        StringBuilder builder = new StringBuilder().append("/v1/guild/policies");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * Guild id 42 gives the path "/v1/guild/42/members".
     */
    public static int sakashoGuildGetGuildMembers(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int guildId = json.getInt("guildId");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + guildId;
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild" + idPath + "/members";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * The point value goes into the body unchecked, so zero or negative amounts reach the server
     * as given.
     */
    public static int sakashoGuildDonateGuildPoint(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int point = json.getInt("point");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            StringBuilder builder = new StringBuilder().append("/v1/guild/donate_point");
            JSONObject body = new JSONObject();
            try {
                body.put("point", point);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                return requestId;
            }
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildLeaveGuild(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
        StringBuilder builder = new StringBuilder().append("/v1/guild/leave");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = builder.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(delegate));
        return requestId;
    }

    /**
     * "denyFlag" must be a JSON boolean, or a string that getBoolean accepts as true or false.
     * Anything else takes the error path.
     */
    public static int sakashoGuildSetDenyGuildMasterFlag(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            boolean denyFlag = json.getBoolean("denyFlag");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            StringBuilder builder = new StringBuilder().append("/v1/guild/deny_guild_master_flag");
            JSONObject body = new JSONObject();
            try {
                body.put("deny_flag", denyFlag);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                return requestId;
            }
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * Accept and reject read "player_id" in snake case and put the player id in the path. For
     * example, id 5 gives "/v1/guild/request/5/acceptance".
     */
    public static int sakashoGuildAcceptGuildRequest(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int playerId = json.getInt("player_id");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + playerId;
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild/request" + idPath + "/acceptance";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    public static int sakashoGuildRejectGuildRequest(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int playerId = json.getInt("player_id");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + playerId;
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild/request" + idPath + "/rejection";
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * This method reads "playerId" in camel case, unlike accept and reject. Id 5 gives
     * "/v1/guild/member/5", sent with method 3.
     */
    public static int sakashoGuildDeleteGuildMember(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            int playerId = json.getInt("playerId");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            String idPath = "/" + playerId;
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/guild/member" + idPath;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * "index" is required, while "memberPlayerIds" may be absent, in which case null is passed on.
     * reorderMembers receives both as parsed.
     */
    public static int sakashoGuildArrangeGuildMemberOrder(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject req = new JSONObject(reqJson);
            int[] memberPlayerIds = null;
            JSONArray memberPlayerIdsJson = req.optJSONArray("memberPlayerIds");
            if (memberPlayerIdsJson != null) {
                memberPlayerIds = new int[memberPlayerIdsJson.length()];
                for (int i = 0; i < memberPlayerIds.length; i++) {
                    memberPlayerIds[i] = memberPlayerIdsJson.getInt(i);
                }
            }
            GuildMemberOrderApi.reorderMembers(
                    memberPlayerIds, req.getInt("index"), new PlatformDelegate(cbClass, requestId));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * This has the same checks and body as create, plus is_recruiting. It sends with method 2 to
     * "/v1/guild", so the path carries no guild id.
     */
    public static int sakashoGuildUpdateGuild(int cbClass, String reqJson) {
        int requestId = 0;
        if (cbClass > 0) {
            requestId = SakashoSystem.nextRequestId();
        }
        try {
            JSONObject json = new JSONObject(reqJson);
            String name = JsonFieldReader.optStringOr(json, "name", null);
            String description = JsonFieldReader.optStringOr(json, "description", null);
            int policyId = json.getInt("policyId");
            boolean autoAccept = json.getBoolean("autoAccept");
            // "isRecruiting" is required here. A missing key throws before validation and is
            // reported as invalid JSON.
            boolean isRecruiting = json.getBoolean("isRecruiting");
            PlatformDelegate delegate = new PlatformDelegate(cbClass, requestId);
            try {
                ParamValidator.checkStringNotEmpty(name);
                ParamValidator.checkStringNotEmpty(description);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return requestId;
            }
            StringBuilder builder = new StringBuilder().append("/v1/guild");
            JSONObject body = new JSONObject();
            try {
                body.put("name", name);
                body.put("description", description);
                body.put("policy_id", policyId);
                body.put("auto_accept", autoAccept);
                body.put("is_recruiting", isRecruiting);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                return requestId;
            }
            SakashoRequest request = new SakashoRequest();
            request.apiPath = builder.toString();
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }

    /**
     * プラットフォーム機能の呼び出しを管理するクラスです。
     */
	// ////////////////////////////
	//
	// ギルド機能
	//
	// ////////////////////////////

	public static int sakashoGuildResignGuildMaster(int player_id, String callback_name) {
		// A request_id is taken only for a positive player_id. Otherwise 0 is returned, but the
		// request is still sent with that id.
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/guild/resign/master");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 1;
		// The request is sent right away. The return value is only the id that later responses
		// through d will carry.
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	public static int sakashoGuildDeleteGuild(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/guild");
		pathBuilder.append("/delete");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 1;
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	/**
	 * Builds a GET to /v1/guild/search from the JSON in callback_name. Only page and ipp are
	 * required; every other filter goes into the query only when its key is present.
	 */
	public static int sakashoGuildSearchGuilds(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		// Any exception in this block, including one thrown while sending, ends in the same
		// "Invalid JSON" error response for this request_id.
		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			String name = JsonFieldReader.optStringOr(jsonObj, "name", null);
			Integer point_from = JsonFieldReader.getNullableInt(jsonObj, "pointFrom");
			Integer point_to = JsonFieldReader.getNullableInt(jsonObj, "pointTo");
			Integer guild_policy_id = JsonFieldReader.getNullableInt(jsonObj, "guildPolicyId");
			Integer master_player_id = JsonFieldReader.getNullableInt(jsonObj, "masterPlayerId");
			Integer auto_accept = JsonFieldReader.getNullableInt(jsonObj, "autoAccept");
			Integer sort_key = JsonFieldReader.getNullableInt(jsonObj, "sortKey");
			Integer sort_order = JsonFieldReader.getNullableInt(jsonObj, "sortOrder");
			// getInt throws when page or ipp is missing or not a number. That sends the call to
			// the catch below, so no request is made.
			int page = jsonObj.getInt("page");
			int ipp = jsonObj.getInt("ipp");

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// パスの構築
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("/v1/guild/search");
			// page and ipp always come first, so every later parameter can start with "&". For
			// example, page 1 and ipp 20 give "?page=1&ipp=20".
			pathBuilder.append("?page=").append(page);
			pathBuilder.append("&ipp=").append(ipp);
			// Only name is URL-encoded, because it is free text. The numeric filters are appended
			// as they are.
			if (name != null) {
				pathBuilder.append("&name=").append(UrlEncoder.urlEncode(name));
			}
			if (point_from != null) {
				pathBuilder.append("&point_from=").append(point_from);
			}
			if (point_to != null) {
				pathBuilder.append("&point_to=").append(point_to);
			}
			if (guild_policy_id != null) {
				pathBuilder.append("&guild_policy_id=").append(guild_policy_id);
			}
			if (master_player_id != null) {
				pathBuilder.append("&master_player_id=").append(master_player_id);
			}
			if (auto_accept != null) {
				pathBuilder.append("&auto_accept=").append(auto_accept);
			}
			if (sort_key != null) {
				pathBuilder.append("&sort_key=").append(sort_key);
			}
			if (sort_order != null) {
				pathBuilder.append("&sort_order=").append(sort_order);
			}
			String path = pathBuilder.toString();

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = path;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	public static int sakashoGuildGetMyGuildMembers(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/guild/me/members");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 0;
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	public static int sakashoGuildGetMyGuildRecord(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/guild/me");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 0;
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	/**
	 * Fetches guild records for the players listed in "playerIds" as one comma-joined path
	 * segment.
	 */
	public static int sakashoGuildGetPlayerGuildRecords(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			int[] ids = null;
			JSONObject jsonObj = new JSONObject(callback_name);
			JSONArray jsonArray = jsonObj.optJSONArray("playerIds");
			// A missing "playerIds" key leaves ids null, and the validator below rejects it. A
			// non-integer element makes getInt throw, which ends in the JSON error response.
			if (jsonArray != null) {
				ids = new int[jsonArray.length()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = jsonArray.getInt(i);
				}
			}

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				// A null or empty id list is answered with ILLEGAL_ARGUMENT and no request is
				// sent. This keeps the path from ending in an empty segment.
				ParamValidator.checkIntArrayNotEmpty(ids);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			String ids_str = ResponseDecoder.join(ids, ",");
			String path = "/v1/guild/players/" + ids_str;

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = path;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * sortOrder is required here, unlike in the search call. A missing key goes to the JSON error
	 * response.
	 */
	public static int sakashoGuildGetGuildRequests(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			int page = jsonObj.getInt("page");
			int ipp = jsonObj.getInt("ipp");
			int sort_order = jsonObj.getInt("sortOrder");

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/guild/requests?page=" + page + "&ipp=" + ipp + "&sort_order=" + sort_order;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Stores guild_data under the namespace taken from the "name" key. The namespace becomes a
	 * path segment and the data goes in the JSON body.
	 */
	public static int sakashoGuildSaveGuildData(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			String namespace = JsonFieldReader.optStringOr(jsonObj, "name", null);
			String guild_data = JsonFieldReader.optStringOr(jsonObj, "guildData", null);

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				// Both values must be non-empty. The namespace becomes a path segment, and the
				// data is the only field in the body.
				ParamValidator.checkStringNotEmpty(namespace);
				ParamValidator.checkStringNotEmpty(guild_data);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("/v1/guild/me/data");
			// The namespace is URL-encoded so that a "/" or other reserved character stays inside
			// one path segment.
			pathBuilder.append("/" + UrlEncoder.urlEncode(namespace));

			// JSONの構築
			JSONObject jsonObject = new JSONObject();
			// If building the body fails, an error is reported through d and the method returns
			// before anything is sent.
			try {
				jsonObject.put("guild_data", guild_data);
			} catch (JSONException e1) {
				ErrorDispatcher.respondError(d, "Can't make JSON.");
				return request_id;
			}

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = pathBuilder.toString();
			req.httpMethod = 2;
			req.requestBody = new CookedRequestBody(jsonObject.toString());
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Reads several namespaces of one guild's data in a single GET.
	 */
	public static int sakashoGuildGetGuildData(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			// guildId is required. A missing key goes to the JSON error response, even when
			// "names" is valid.
			int guild_id = jsonObj.getInt("guildId");
			String[] namespaces = null;
			JSONArray jsonArray = jsonObj.optJSONArray("names");
			if (jsonArray != null) {
				namespaces = new String[jsonArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = jsonArray.getString(i);
				}
			}

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				ParamValidator.checkStringArrayNotEmpty(namespaces);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			String guild_path = "/" + guild_id;
			// Each name is encoded on its own before joining, so the "," separators are left
			// unencoded. For example, names {"a", "b c"} give a segment such as "a,b%20c".
			String names_str = UrlEncoder.joinUrlEncoded(namespaces, ",");

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/guild" + guild_path + "/data/" + names_str;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Same flow as sakashoGuildSaveGuildData, but for the caller's member data under /member_data.
	 */
	public static int sakashoGuildSaveGuildMemberData(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			String namespace = JsonFieldReader.optStringOr(jsonObj, "name", null);
			String guild_member_data = JsonFieldReader.optStringOr(jsonObj, "guildMemberData", null);

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				ParamValidator.checkStringNotEmpty(namespace);
				ParamValidator.checkStringNotEmpty(guild_member_data);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("/v1/guild/me/member_data");
			pathBuilder.append("/" + UrlEncoder.urlEncode(namespace));

			// JSONの構築
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("guild_member_data", guild_member_data);
			} catch (JSONException e1) {
				ErrorDispatcher.respondError(d, "Can't make JSON.");
				return request_id;
			}

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = pathBuilder.toString();
			req.httpMethod = 2;
			req.requestBody = new CookedRequestBody(jsonObject.toString());
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Reads one namespace of member data for the given guild. Only a single name is accepted here,
	 * not a list.
	 */
	public static int sakashoGuildGetGuildMemberData(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			int guild_id = jsonObj.getInt("guildId");
			String namespace = JsonFieldReader.optStringOr(jsonObj, "name", null);

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				ParamValidator.checkStringNotEmpty(namespace);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			String guild_path = "/" + guild_id;
			String name_path = "/" + UrlEncoder.urlEncode(namespace);

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/guild" + guild_path + "/member_data" + name_path;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Same id-list handling as sakashoGuildGetPlayerGuildRecords, but it reads "guildIds" and uses
	 * the /multiple path.
	 */
	public static int sakashoGuildGetGuildRecords(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			int[] ids = null;
			JSONObject jsonObj = new JSONObject(callback_name);
			JSONArray jsonArray = jsonObj.optJSONArray("guildIds");
			if (jsonArray != null) {
				ids = new int[jsonArray.length()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = jsonArray.getInt(i);
				}
			}

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				ParamValidator.checkIntArrayNotEmpty(ids);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			String ids_str = ResponseDecoder.join(ids, ",");
			String path = "/v1/guild/multiple/" + ids_str;

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = path;
			req.httpMethod = 0;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Rejects join requests from several players at once. The ids sit in the middle of the path,
	 * before "/rejection".
	 */
	public static int sakashoGuildRejectGuildRequests(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			int[] ids = null;
			JSONObject jsonObj = new JSONObject(callback_name);
			JSONArray jsonArray = jsonObj.optJSONArray("playerIds");
			if (jsonArray != null) {
				ids = new int[jsonArray.length()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = jsonArray.getInt(i);
				}
			}

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				ParamValidator.checkIntArrayNotEmpty(ids);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			String ids_str = ResponseDecoder.join(ids, ",");
			String path = "/v1/guild/request/multiple/" + ids_str + "/rejection";

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = path;
			req.httpMethod = 1;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * This call reads the snake_case key "guild_id", while the other guild calls read "guildId".
	 * Callers must send the key this method expects.
	 */
	public static int sakashoGuildJoinGuild(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			int guild_id = jsonObj.getInt("guild_id");

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// パスの構築
			String guild_path = "/" + guild_id;

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = "/v1/guild/join" + guild_path;
			req.httpMethod = 1;
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * Writes the same guild_data to every listed namespace in one request. The names are joined
	 * into one encoded path segment.
	 */
	public static int sakashoGuildSaveGuildDataBulk(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			String[] namespaces = null;
			JSONArray jsonArray = jsonObj.optJSONArray("names");
			if (jsonArray != null) {
				namespaces = new String[jsonArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = jsonArray.getString(i);
				}
			}
			String guild_data = JsonFieldReader.optStringOr(jsonObj, "guildData", null);

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				// Both the name list and the data must be non-empty before the path or body is
				// built.
				ParamValidator.checkStringArrayNotEmpty(namespaces);
				ParamValidator.checkStringNotEmpty(guild_data);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("/v1/guild/me/bulk_data");
			pathBuilder.append("/");
			pathBuilder.append(UrlEncoder.joinUrlEncoded(namespaces, ","));

			// JSONの構築
			JSONObject jsonInput = new JSONObject();
			try {
				jsonInput.put("guild_data", guild_data);
			} catch (JSONException e1) {
				ErrorDispatcher.respondError(d, "Can't make JSON.");
				return request_id;
			}

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = pathBuilder.toString();
			req.httpMethod = 2;
			req.requestBody = new CookedRequestBody(jsonInput.toString());
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	// ////////////////////////////
	//
	// レイドボス機能
	//
	// ////////////////////////////

	public static int sakashoRaidbossAttackRaidbossAndSave(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);

			int entity_id = jsonObj.getInt("entityId");
			int damage = jsonObj.getInt("damage");
			int attack_player_count = jsonObj.getInt("attackPlayerCount");
			int effect_id = jsonObj.getInt("effectId");
			int number_of_times = jsonObj.getInt("numberOfTimes");
			int duration_seconds = jsonObj.getInt("durationSeconds");

			// An absent array stays null and is passed on as null. No non-empty check is made
			// here, unlike in the guild calls.
			String[] namespaces_for_response = null;
			JSONArray jsonArray = jsonObj.optJSONArray("namespacesForResponse");
			if (jsonArray != null) {
				namespaces_for_response = new String[jsonArray.length()];
				for (int i = 0; i < namespaces_for_response.length; i++) {
					namespaces_for_response[i] = jsonArray.getString(i);
				}
			}

			String[] namespaces_for_save = null;
			JSONArray jsonArray2 = jsonObj.optJSONArray("namespacesForSave");
			if (jsonArray2 != null) {
				namespaces_for_save = new String[jsonArray2.length()];
				for (int i = 0; i < namespaces_for_save.length; i++) {
					namespaces_for_save[i] = jsonArray2.getString(i);
				}
			}

			String player_data = JsonFieldReader.optStringOr(jsonObj, "playerData", null);
			// getBoolean also accepts the strings "true" and "false"; any other value throws.
			boolean replace = jsonObj.getBoolean("replace");

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// Path, method and body are built by RaidBossApi, which reports the result through d.
			RaidBossApi.postRaidbossEntity(entity_id,
										   damage,
										   attack_player_count,
										   effect_id,
										   number_of_times,
										   duration_seconds,
										   namespaces_for_response,
										   namespaces_for_save,
										   player_data,
										   replace,
										   d);
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	/**
	 * The unique key is sent in the request body rather than in the path.
	 */
	public static int sakashoRaidbossEncounterRaidboss(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);
			String unique_key = JsonFieldReader.optStringOr(jsonObj, "uniqueKey", null);

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			// 入力チェック
			try {
				// An empty or missing uniqueKey is answered with ILLEGAL_ARGUMENT before the body
				// is built.
				ParamValidator.checkStringNotEmpty(unique_key);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(d, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return request_id;
			}

			// パスの構築
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("/v1/raidboss");

			// JSONの構築
			JSONObject jsonInput = new JSONObject();
			try {
				jsonInput.put("unique_key", unique_key);
			} catch (JSONException e1) {
				ErrorDispatcher.respondError(d, "Can't make JSON.");
				return request_id;
			}

			// リクエストの構築
			SakashoRequest req = new SakashoRequest();
			req.apiPath = pathBuilder.toString();
			req.httpMethod = 1;
			req.requestBody = new CookedRequestBody(jsonInput.toString());
			req.send(new CookedResponseDelegate(d));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

	public static int sakashoRaidbossGetMyRaidbossCounts(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/raidboss/me/counts");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 0;
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	public static int sakashoRaidbossGetMyRaidbosses(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}
		PlatformDelegate d = new PlatformDelegate(player_id, request_id);

		// パスの構築
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append("/v1/raidboss/me");
		String path = pathBuilder.toString();

		// リクエストの構築
		SakashoRequest req = new SakashoRequest();
		req.apiPath = path;
		req.httpMethod = 0;
		req.send(new CookedResponseDelegate(d));

		return request_id;
	}

	/**
	 * Marks the rewards of one raid boss entity as received and passes the save data on. The names
	 * array may be null, as in the attack call.
	 */
	public static int sakashoRaidbossSetRaidbossRewardsReceivedAndSave(int player_id, String callback_name) {
		int request_id = 0;
		if (player_id > 0) {
			request_id = SakashoSystem.nextRequestId();
		}

		try {
			// 引数のパース
			JSONObject jsonObj = new JSONObject(callback_name);

			int entity_id = jsonObj.getInt("entityId");

			String[] namespaces = null;
			JSONArray jsonArray = jsonObj.optJSONArray("names");
			if (jsonArray != null) {
				namespaces = new String[jsonArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = jsonArray.getString(i);
				}
			}

			String player_data = JsonFieldReader.optStringOr(jsonObj, "playerData", null);
			boolean replace = jsonObj.getBoolean("replace");

			PlatformDelegate d = new PlatformDelegate(player_id, request_id);

			RaidBossApi.postReceivedEntity(entity_id,
										   namespaces,
										   player_data,
										   replace,
										   d);
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(callback_name);
			PlatformDelegate d = new PlatformDelegate(player_id, request_id);
			ErrorDispatcher.respondError(d, "System error: Invalid JSON");
		}

		return request_id;
	}

    /**
     * @class PlatformBridge
     * プラットフォーム(ネイティブ)ブリッジ。
     * 外部からのコールを受け付ける。
     */
	// Raidboss
	public static int sakashoRaidbossGetRaidboss(int delegateKey, String jsonString) {

		// A message id is issued only for a positive delegate key; otherwise 0 is returned and
		// still used to build the delegate, so callers without a key get no id to match a reply
		// against.
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int entityId;
		int playerCount;
		String[] namespaces = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			// getInt throws when entityId or playerCount is missing or not a number, which ends in
			// the generic "Invalid JSON" error below rather than an argument error.
			entityId = json.getInt("entityId");
			playerCount = json.getInt("playerCount");
			
			// namespaces is optional in the JSON; when it is absent the array stays null and the
			// validator below decides whether that is accepted.
			JSONArray namespacesArray = json.optJSONArray("namespaces");
			if (namespacesArray != null) {
				namespaces = new String[namespacesArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = namespacesArray.getString(i);
				}
			}

			// The delegate is built before validation so that argument errors go back through the
			// same key and message id as a normal reply.
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);


			// nullチェック
			try {
				ParamValidator.checkStringArrayNotNull(namespaces);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				// On a validation failure the error is reported and no request is sent.
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/raidboss");
			uriBuilder.append("/" + entityId);

			// A negative playerCount leaves player_count out of the query. For entityId 5 and
			// playerCount 3 the path starts "/v1/raidboss/5?player_count=3"; with playerCount -1
			// it is just "/v1/raidboss/5".
			if (playerCount >= 0) {
				uriBuilder.append("?player_count=");
				uriBuilder.append(playerCount);
			}
			// The separator must follow the branch above: "&" when player_count already opened the
			// query, "?" when it did not, so the result is always one well-formed query string.
			uriBuilder.append(playerCount >= 0 ? "&namespaces=" : "?namespaces=").append(UrlEncoder.joinUrlEncoded(namespaces, ","));
 
			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Reads the help parameters and hands them all to RaidBossApi, which builds and sends the
	 * request itself; this bridge only parses and reports parse failures.
	 */
	public static int sakashoRaidbossRequestRaidbossHelp(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int entityId;
		int friendPlayerCount;
		int otherPlayerCount;
		String[] namespaces = null;
		String searchKey;
		int searchNumberFrom;
		int searchNumberTo;

		try {
			JSONObject json = new JSONObject(jsonString);
			entityId = json.getInt("entityId");
			friendPlayerCount = json.getInt("friendPlayerCount");
			otherPlayerCount = json.getInt("otherPlayerCount");
			
			JSONArray namespacesArray = json.optJSONArray("namespaces");
			if (namespacesArray != null) {
				namespaces = new String[namespacesArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = namespacesArray.getString(i);
				}
			}
			
			// searchKey may be absent and is passed on as null, while searchNumberFrom and
			// searchNumberTo are required and throw when missing.
			searchKey = JsonFieldReader.optStringOr(json, "searchKey", null);
			searchNumberFrom = json.getInt("searchNumberFrom");
			searchNumberTo = json.getInt("searchNumberTo");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			RaidBossApi.postHelpEntity(entityId, friendPlayerCount, otherPlayerCount, namespaces, searchKey, searchNumberFrom, searchNumberTo, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}
	
	/**
	 * Fetches several raid bosses in one request; the ids go into the path, not the query.
	 */
	public static int sakashoRaidbossGetRaidbosses(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] entityIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			// An absent entityIds field leaves the array null, and the check below rejects both
			// null and an empty array before any path is built.
			JSONArray entityIdsJson = json.optJSONArray("entityIds");
			if (entityIdsJson != null) {
				entityIds = new int[entityIdsJson.length()];
				for (int i = 0; i < entityIds.length; i++) {
					entityIds[i] = entityIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(entityIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// The ids are joined with commas, so the path has the form
			// "/v1/raidboss/multiple/<id>,<id>,...". Duplicate ids are passed through unchanged.
			String idsStr = ResponseDecoder.join(entityIds, ",");
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/raidboss/multiple/" + idsStr;
			request.httpMethod = 0;
			
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}
		
		return messageId;
	}
	
	/**
	 * Joins the given raid boss entity; only entityId is read from the JSON.
	 */
	public static int sakashoRaidbossJoinRaidboss(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int entityId;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			entityId = json.getInt("entityId");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			String idStr = "/" + entityId;
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/raidboss/entity/join" + idStr;
			request.httpMethod = 1;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}
		
		return messageId;		
	}
	
	// StepUpLot
	public static int sakashoStepUpLotGetStepUpLotRecords(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append("/v1/step_up_lot");
 
		SakashoRequest request = new SakashoRequest();
		request.apiPath = uriBuilder.toString();
		request.httpMethod = 0;
		request.send(new CookedResponseDelegate(delegate));

		return messageId;
	}
	
	/**
	 * Both display digits must lie in 0 to 8 inclusive, and key must be non-empty; either failure
	 * is answered with ILLEGAL_ARGUMENT and nothing is sent.
	 */
	public static int sakashoStepUpLotGetStepUpLotDetail(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		String key = null;
		int itemProbabilityDisplayDigit;
		int groupKeyProbabilityDisplayDigit;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			key = JsonFieldReader.optStringOr(json, "key", null);
			itemProbabilityDisplayDigit = json.getInt("itemProbabilityDisplayDigit");
			groupKeyProbabilityDisplayDigit = json.getInt("groupKeyProbabilityDisplayDigit");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(key);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// 有効範囲チェック
			if (itemProbabilityDisplayDigit < 0 || itemProbabilityDisplayDigit > 8 || groupKeyProbabilityDisplayDigit < 0 || groupKeyProbabilityDisplayDigit > 8)
			{
				// error response
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// The key is URL-encoded because it is placed in the path as a segment of its own.
			String keyStr = "/" + UrlEncoder.urlEncode(key);
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v3/step_up_lot" + keyStr + "/detail?item_probability_display_digit=" + itemProbabilityDisplayDigit + "&group_key_probability_display_digit=" + groupKeyProbabilityDisplayDigit;
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}
	
	/**
	 * Purchase needs both key and hash as non-empty strings; each is URL-encoded into its own path
	 * segment after "/v1/step_up_lot".
	 */
	public static int sakashoStepUpLotPurchase(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		String key = null;
		String hash = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			key = JsonFieldReader.optStringOr(json, "key", null);
			hash = JsonFieldReader.optStringOr(json, "hash", null);

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(key);
				// key is checked first, so when both are empty the single error comes from key;
				// either way one ILLEGAL_ARGUMENT is reported.
				ParamValidator.checkStringNotEmpty(hash);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			String keyStr = "/" + UrlEncoder.urlEncode(key);
			String hashStr = "/" + UrlEncoder.urlEncode(hash);
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/step_up_lot" + keyStr + hashStr;
			request.httpMethod = 2;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}	
	
	// Ad
	public static int sakashoAdSendLaunchEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A missing payloadJson is passed on as null rather than treated as an error.
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEvent(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
 
	public static int sakashoAdSendResumeEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendResumeEvent(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendAnalyticsEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String eventId = JsonFieldReader.optStringOr(json, "eventId", null);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendAnalyticsEvent(eventId, payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoAdSetLaunchURL(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String url = JsonFieldReader.optStringOr(json, "url", null);
			SakashoAdApi.setLaunchUrl(url);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEventWithoutBrowserTracking(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendLaunchEventWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEventWithFox(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	/**
	 * No JSON is read; the delegate is handed to getDuid, which delivers the result.
	 */
	public static int sakashoAdGetDUID(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		SakashoAdApi.getDuid(delegate);

		return messageId;
	}
	
	public static int sakashoAdSetLaunchURLWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String url = JsonFieldReader.optStringOr(json, "url", null);
			SakashoAdApi.setLaunchUrlWithFox(url);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoAdSendResumeEventWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendResumeEventWithFox(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	// TwitterLinkage
	public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int delegateKey, String jsonString) {
		TwitterLinkage.finishCreatePlayerWithTwitter();
		return 0;
	}

	public static int sakashoTwitterCallLinkWithTwitterAfterOAuth(int delegateKey, String jsonString) {
		TwitterLinkage.finishLinkWithTwitter();
		return 0;
	}

	public static int sakashoTwitterGetTwitterLinkageStatus(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		TwitterLinkage.getTwitterLinkage(delegate);

		return messageId;
	}
	
	public static int sakashoTwitterLinkWithTwitter(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		try {
			JSONObject json = new JSONObject(jsonString);
			// getBoolean throws when isOverwritable is missing, so this field is required and its
			// absence is reported as invalid JSON.
			boolean isOverwritable = json.getBoolean("isOverwritable");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			TwitterLinkage.startLinkWithTwitter(isOverwritable, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	public static int sakashoTwitterUnlinkTwitter(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		TwitterLinkage.unlinkTwitter(delegate);

		return messageId;
	}
	
	public static int sakashoTwitterClearCallback(int delegateKey, String jsonString) {
		TwitterLinkage.clearCallback();
		return 0;
	}

	// LineLinkage
	public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(int delegateKey, String jsonString) {
		LineLinkage.createPlayerAfterOAuth();
		return 0;
	}

	public static int sakashoLineCallLinkWithLineAfterOAuth(int delegateKey, String jsonString) {
		LineLinkage.linkLineAfterOAuth();
		return 0;
	}

	public static int sakashoLineGetLineLinkageStatus(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		LineLinkage.fetchLineLinkageStatus(delegate);

		return messageId;
	}

	public static int sakashoLineLinkWithLine(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		// Same contract as the Twitter link call: isOverwritable is required, and its value is
		// passed to the linkage together with the delegate.
		boolean isOverwritable;
		try {
			JSONObject json = new JSONObject(jsonString);
			isOverwritable = json.getBoolean("isOverwritable");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			LineLinkage.startLinkage(isOverwritable, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	public static int sakashoLineUnlinkLine(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		LineLinkage.unlinkLine(delegate);

		return messageId;
	}

	public static int sakashoLineClearCallback(int delegateKey, String jsonString) {
		LineLinkage.clearCallback();
		return 0;
	}

	// SharedResource
	public static int sakashoSharedResourceCreateResource(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int type;
		String resourceValue = null;
		int effectiveSeconds;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			type = json.getInt("type");
			resourceValue = JsonFieldReader.optStringOr(json, "resourceValue", null);
			effectiveSeconds = json.getInt("effectiveSeconds");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");
			
			// Building the body has its own catch so a failure here reports "Can't make JSON."
			// instead of the input-parse message of the outer handler.
			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put("type", type);
				requestJson.put("resource_value", resourceValue);
				requestJson.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorDispatcher.respondError(delegate, "Can't make JSON.");
				return messageId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 1;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Posts one message to the resource named in the path,
	 * "/v1/shared_resources/<resourceId>/messages"; an empty messageValue is rejected before the
	 * body is built.
	 */
	public static int sakashoSharedResourceSendMessage(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int resourceId;
		String messageValue = null;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			resourceId = json.getInt("resourceId");
			messageValue = JsonFieldReader.optStringOr(json, "messageValue", null);

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(messageValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");
			
			uriBuilder.append("/" + resourceId);
			uriBuilder.append("/messages");

			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put("message_value", messageValue);
			} catch (JSONException e) {
				ErrorDispatcher.respondError(delegate, "Can't make JSON.");
				return messageId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 1;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * All four numbers are required and sent as given, without range checks. For resourceId 7,
	 * searchOrder 0, page 1 and ipp 20 the path is
	 * "/v1/shared_resources/7/messages?search_order=0&page=1&ipp=20".
	 */
	public static int sakashoSharedResourceGetMessages(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int resourceId;
		int searchOrder;
		int page;
		int ipp;

		try {
			JSONObject json = new JSONObject(jsonString);
			resourceId = json.getInt("resourceId");
 
			searchOrder = json.getInt("searchOrder");
			page = json.getInt("page");
			ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");

			uriBuilder.append("/" + resourceId);
			uriBuilder.append("/messages");
			uriBuilder.append("?search_order=" + searchOrder);
			uriBuilder.append("&page=" + page);
			uriBuilder.append("&ipp=" + ipp);

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Searches resources by type and value; resourceValue must be non-empty, and the other numeric
	 * fields are required and put into the query as given.
	 */
	public static int sakashoSharedResourceSearchResources(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int type;
		String resourceValue = null;
		int searchOp;
		int searchOrder;
		int page;
		int ipp;

		try {
			JSONObject json = new JSONObject(jsonString);

			type = json.getInt("type");
			resourceValue = JsonFieldReader.optStringOr(json, "resourceValue", null);
			searchOp = json.getInt("searchOp");
			searchOrder = json.getInt("searchOrder");
			page = json.getInt("page");
			ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			try {
				ParamValidator.checkStringNotEmpty(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources/search");
			uriBuilder.append("?type=" + type);
			uriBuilder.append("&resource_value=" + UrlEncoder.urlEncode(resourceValue));
			uriBuilder.append("&search_op=" + searchOp);
			uriBuilder.append("&search_order=" + searchOrder);
			uriBuilder.append("&page=" + page);
			uriBuilder.append("&ipp=" + ipp);

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Reads many resources by id in one request, with ids comma-joined in the path; a missing or
	 * empty resourceIds array is rejected first.
	 */
	public static int sakashoSharedResourceGetResourcesByIds(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] resourceIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			JSONArray resourceIdsJson = json.optJSONArray("resourceIds");
			if (resourceIdsJson != null) {
				resourceIds = new int[resourceIdsJson.length()];
				for (int i = 0; i < resourceIds.length; i++) {
					resourceIds[i] = resourceIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(resourceIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}	

			String idsStr = ResponseDecoder.join(resourceIds, ",");

			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/shared_resources/" + idsStr;
			request.httpMethod = 0;

			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Same pattern as the id lookup, but keyed by player ids under
	 * "/v1/shared_resources/player_ids/".
	 */
	public static int sakashoSharedResourceGetResourcesByPlayerIds(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] playerIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			JSONArray playerIdsJson = json.optJSONArray("playerIds");
			if (playerIdsJson != null) {
				playerIds = new int[playerIdsJson.length()];
				for (int i = 0; i < playerIds.length; i++) {
					playerIds[i] = playerIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(playerIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}	

			String idsStr = ResponseDecoder.join(playerIds, ",");

			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/shared_resources/player_ids/" + idsStr;
			request.httpMethod = 0;

			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

    /**
     * Static entry points taking a caller id and a JSON argument string. Each returns a callback id
     * that the caller uses to match the later asynchronous reply. A reply, success or error, always
     * goes to a PlatformDelegate built from the same id and callback id pair.
     */
    /**
     * Creates a shared resource addressed by a caller-chosen unique key. Both the key and the
     * value must be non-empty before any request is sent.
     */
    public static int sakashoSharedResourceCreateResourceWithUniqueKey(int id, String json) {
        final int callbackId;
        // A callback id is drawn only for a positive caller id. Zero or a negative id gets
        // callback id 0 and does not advance the shared counter. The delegate is still built, so
        // errors are dispatched either way.
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            // getInt throws when "type" is absent or not numeric. The outer catch turns that into
            // the invalid-JSON error, so a missing number never reaches the server.
            final int type = tmp1.getInt("type");
            // Absent string fields come back as null rather than throwing. The validator below is
            // what rejects them, with ILLEGAL_ARGUMENT instead of the invalid-JSON error.
            final String uniqueKey = JsonFieldReader.optStringOr(tmp1, "uniqueKey", null);
            final String resourceValue = JsonFieldReader.optStringOr(tmp1, "resourceValue", null);
            final int effectiveSeconds = tmp1.getInt("effectiveSeconds");

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate parameters
            try {
                ParamValidator.checkStringNotEmpty(uniqueKey);
                ParamValidator.checkStringNotEmpty(resourceValue);
            } catch (IllegalArgumentException e) {
                // Validation failures return right away with the already drawn callback id. The
                // caller still gets exactly one reply for that id.
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/shared_resources/with_unique_key");


            JSONObject request_json = null;
            {
                JSONObject tmp2 = new JSONObject();
                try {
                    // Request keys are snake_case while the incoming JSON uses camelCase. Renaming
                    // either side changes what the server or the caller sees.
                    tmp2.put("type", type);
                    tmp2.put("unique_key", uniqueKey);
                    tmp2.put("resource_value", resourceValue);
                    tmp2.put("effective_seconds", effectiveSeconds);
                } catch (JSONException e) {
                    // A failure here replies with its own message and returns early. The outer
                    // handler is not reached, so the caller gets a single error and not two.
                    ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                    return callbackId;
                }
                request_json = tmp2;
            }
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 1;
            apireq.requestBody = new CookedRequestBody(request_json.toString());
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            // A fresh delegate is built because the one inside the try may not exist yet when
            // parsing fails. It uses the same id and callback id, so the reply still matches.
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Fetches several shared resources of one type in a single GET. The type and the keys are
     * carried in the path.
     */
    public static int sakashoSharedResourceGetResourcesByUniqueKeys(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int type = tmp1.getInt("type");
            final String[] uniqueKey;
            {
                // "uniqueKeys" is optional at parse time and left null when absent. A non-string
                // element makes getString throw, which goes to the invalid-JSON reply.
                JSONArray array = tmp1.optJSONArray("uniqueKeys");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    uniqueKey = tmp2;
                } else {
                    uniqueKey = null;
                }
            }

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate unique keys
            try {
                // This check rejects a null key array as well as an empty one, so the path join
                // below always has at least one key.
                ParamValidator.checkStringArrayNotEmpty(uniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/shared_resources/unique_keys");


            apiPath.append('/');
            apiPath.append(type);
            apiPath.append('/');
            // Keys are URL-encoded one by one and then joined with a literal comma. A comma inside
            // a key is encoded and cannot split it. Example: type 3 with keys ["a","b c"] gives
            // /v1/shared_resources/unique_keys/3/a,b%20c.
            apiPath.append(UrlEncoder.joinUrlEncoded(uniqueKey, ","));

            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 0;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Parsing only. Validation and the request itself are left to SharedResourceApi, which
     * receives the delegate and replies through it.
     */
    public static int sakashoSharedResourceSendMessageAndSave(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int resourceId = tmp1.getInt("resourceId");
            final String messageValue = JsonFieldReader.optStringOr(tmp1, "messageValue", null);
            final String[] names;
            {
                JSONArray array = tmp1.optJSONArray("names");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    names = tmp2;
                } else {
                    names = null;
                }
            }
            final String playerData = JsonFieldReader.optStringOr(tmp1, "playerData", null);
            // getBoolean throws when "replace" is missing, so this field is required even though
            // the string fields around it are optional.
            final boolean replace = tmp1.getBoolean("replace");

            SharedResourceApi.sendSharedMessage(resourceId, messageValue, names, playerData, replace, new PlatformDelegate(id, callbackId));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Resumes player creation after the browser OAuth round trip. No callback id is drawn and 0 is
     * always returned. The result goes through the callback that FacebookLinkage already holds.
     */
    public static int sakashoFacebookWithBrowserCallCreatePlayerFromFacebookAfterOAuth(int id, String json) {
        {
            try {
                JSONObject tmp1 = new JSONObject(json);
                final String codeHash = JsonFieldReader.optStringOr(tmp1, "codeHash", null);

                FacebookLinkage.createPlayerAfterFacebookOAuth(codeHash);
            } catch (Exception e) {
                SakashoSystem.isDebugMode();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                // The error delegate uses callback id 0, matching the return value, because no id
                // was drawn for this call.
                ErrorDispatcher.respondError(new PlatformDelegate(id, 0), "System error: Invalid JSON");
            }

        }
        return 0;
    }

    public static int sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth(int id, String json) {
        {
            try {
                JSONObject tmp1 = new JSONObject(json);
                final String codeHash = JsonFieldReader.optStringOr(tmp1, "codeHash", null);

                FacebookLinkage.linkFacebookAfterOAuth(codeHash);
            } catch (Exception e) {
                SakashoSystem.isDebugMode();
                new StringBuilder("System error. Invalid JSON: ").append(json);
                ErrorDispatcher.respondError(new PlatformDelegate(id, 0), "System error: Invalid JSON");
            }

        }
        return 0;
    }

    /**
     * The JSON argument is ignored here. This only clears the callback held by FacebookLinkage and
     * always returns 0.
     */
    public static int sakashoFacebookWithBrowserClearCallback(int id, String json) {
        {

            FacebookLinkage.clearCallback();
        }
        return 0;
    }

    /**
     * The JSON argument is ignored, and the delegate is handed to FacebookLinkage, which replies
     * through it.
     */
    public static int sakashoFacebookWithBrowserGetFacebookLinkageStatus(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }
        final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

        FacebookLinkage.getFacebookLinkageStatus(delegate);

        return callbackId;
    }

    public static int sakashoFacebookWithBrowserLinkWithFacebook(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            // "isOverwritable" is required. If it is missing, the call ends in the invalid-JSON
            // reply and the link flow is never started.
            final boolean isOverwritable = tmp1.getBoolean("isOverwritable");
            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);
            FacebookLinkage.startFacebookLink(isOverwritable, delegate);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    public static int sakashoFacebookWithBrowserUnlinkFacebook(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }
        final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

        FacebookLinkage.unlinkFacebook(delegate);

        return callbackId;
    }

    /**
     * Sets the player's country and language. Both must be non-empty.
     */
    public static int sakashoPlayerLocaleSetLocale(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String country = JsonFieldReader.optStringOr(tmp1, "country", null);
            final String language = JsonFieldReader.optStringOr(tmp1, "language", null);

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate parameters
            try {
                ParamValidator.checkStringNotEmpty(country);
                ParamValidator.checkStringNotEmpty(language);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/players/@me/player_locale");


            JSONObject request_json = null;
            {
                JSONObject tmp2 = new JSONObject();
                try {
                    tmp2.put("country", country);
                    tmp2.put("language", language);
                } catch (JSONException e) {
                    ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                    return callbackId;
                }
                request_json = tmp2;
            }
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 1;
            apireq.requestBody = new CookedRequestBody(request_json.toString());
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Takes no parameters, so there is no parsing and no try block. The JSON argument is ignored.
     */
    public static int sakashoPlayerLocaleGetLocale(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/players/@me/player_locale");

        SakashoRequest apireq = new SakashoRequest();
        apireq.apiPath = apiPath.toString();
        apireq.httpMethod = 0;
        apireq.send(new CookedResponseDelegate(delegate));

        return callbackId;
    }

    /**
     * Joins the current player to a group in the given league and grade.
     */
    public static int sakashoYamiLeagueJoinGroup(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String leagueUniqueKey = JsonFieldReader.optStringOr(tmp1, "leagueUniqueKey", null);
            final String gradeUniqueKey = JsonFieldReader.optStringOr(tmp1, "gradeUniqueKey", null);

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate unique keys
            try {
                ParamValidator.checkStringNotEmpty(leagueUniqueKey);
                ParamValidator.checkStringNotEmpty(gradeUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/yami/leagues");


            apiPath.append('/');
            // The league and grade keys go into the path as they are, without URL encoding, unlike
            // the shared-resource keys. A key that contains '/' or '?' would change the path.
            // Example: league "L1", grade "G2" gives
            // /v1/yami/leagues/L1/grades/G2/groups/players/@me.
            apiPath.append(leagueUniqueKey);
            apiPath.append("/grades");
            apiPath.append('/');
            apiPath.append(gradeUniqueKey);
            apiPath.append("/groups/players/@me");
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 1;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Reads the current player's group in one league. Only the league key is needed here.
     */
    public static int sakashoYamiLeagueGetGroup(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String leagueUniqueKey = JsonFieldReader.optStringOr(tmp1, "leagueUniqueKey", null);

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate unique key
            try {
                ParamValidator.checkStringNotEmpty(leagueUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/yami/leagues");


            apiPath.append('/');
            apiPath.append(leagueUniqueKey);
            apiPath.append("/grades/players/@me/group");
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 0;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Leaves the current player's group in a league. It uses the same unencoded league key in the
     * path as the other league calls.
     */
    public static int sakashoYamiLeagueLeaveGroup(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String leagueUniqueKey = JsonFieldReader.optStringOr(tmp1, "leagueUniqueKey", null);

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate unique key
            try {
                ParamValidator.checkStringNotEmpty(leagueUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/yami/leagues");


            apiPath.append('/');
            apiPath.append(leagueUniqueKey);
            apiPath.append("/grades/groups/players/@me");
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 3;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Parses the raid boss attack arguments and passes them to MultiplayApi along with the
     * delegate. Both namespace arrays may be null when absent.
     */
    public static int sakashoVgrMoRaidbossAttackMoRaidbossAndSave(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String entityId = JsonFieldReader.optStringOr(tmp1, "entityId", null);
            // damage and attackPlayerCount are required integers. getInt also accepts numeric
            // strings that parse, but anything else goes to the invalid-JSON reply.
            final int damage = tmp1.getInt("damage");
            final int attackPlayerCount = tmp1.getInt("attackPlayerCount");
            final String effectDatas = JsonFieldReader.optStringOr(tmp1, "effectDatas", null);
            final String[] namespacesForResponse;
            {
                JSONArray array = tmp1.optJSONArray("namespacesForResponse");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    namespacesForResponse = tmp2;
                } else {
                    namespacesForResponse = null;
                }
            }
            final String[] namespacesForSave;
            {
                JSONArray array = tmp1.optJSONArray("namespacesForSave");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    namespacesForSave = tmp2;
                } else {
                    namespacesForSave = null;
                }
            }
            final String playerData = JsonFieldReader.optStringOr(tmp1, "playerData", null);
            final String multiplayData = JsonFieldReader.optStringOr(tmp1, "multiplayData", null);
            final boolean replace = tmp1.getBoolean("replace");

            MultiplayApi.postRaidBossAttack(entityId, damage, attackPlayerCount, effectDatas, namespacesForResponse, namespacesForSave, playerData, multiplayData, replace, new PlatformDelegate(id, callbackId));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * guestPlayerIds must hold integers. A non-numeric element fails the whole call with the
     * invalid-JSON reply.
     */
    public static int sakashoVgrMoRaidbossEncounterMoRaidbosses(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String[] uniqueKeys;
            {
                JSONArray array = tmp1.optJSONArray("uniqueKeys");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    uniqueKeys = tmp2;
                } else {
                    uniqueKeys = null;
                }
            }
            final int[] guestPlayerIds;
            {
                JSONArray array = tmp1.optJSONArray("guestPlayerIds");
                if (array != null) {
                    int[] tmp3 = new int[array.length()];
                    for (int i = 0; i < tmp3.length; i++) {
                        tmp3[i] = array.getInt(i);
                    }
                    guestPlayerIds = tmp3;
                } else {
                    guestPlayerIds = null;
                }
            }

            MultiplayApi.postMultiplayGuests(uniqueKeys, guestPlayerIds, new PlatformDelegate(id, callbackId));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    public static int sakashoVgrMoRaidbossFinishMoRaidbossAndSave(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String[] namespacesForSave;
            {
                // This array is read from the "names" key even though the variable is
                // namespacesForSave. Callers must send it as "names".
                JSONArray array = tmp1.optJSONArray("names");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    namespacesForSave = tmp2;
                } else {
                    namespacesForSave = null;
                }
            }
            final String playerData = JsonFieldReader.optStringOr(tmp1, "playerData", null);
            final boolean replace = tmp1.getBoolean("replace");
            final String clientResult = JsonFieldReader.optStringOr(tmp1, "clientResult", null);

            MultiplayApi.postMultiplayData(namespacesForSave, playerData, replace, clientResult, new PlatformDelegate(id, callbackId));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Fetches raid bosses by entity id, with the requested namespaces in the query.
     */
    public static int sakashoVgrMoRaidbossGetMoRaidbosses(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String[] entityIds;
            {
                JSONArray array = tmp1.optJSONArray("entityIds");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    entityIds = tmp2;
                } else {
                    entityIds = null;
                }
            }
            final String[] namespaces;
            {
                JSONArray array = tmp1.optJSONArray("namespaces");
                if (array != null) {
                    String[] tmp2 = new String[array.length()];
                    for (int i = 0; i < tmp2.length; i++) {
                        tmp2[i] = array.getString(i);
                    }
                    namespaces = tmp2;
                } else {
                    namespaces = null;
                }
            }

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate parameters
            try {
                // Entity ids must be non-empty. Namespaces only have to be non-null, so an empty
                // array is accepted.
                ParamValidator.checkStringArrayNotEmpty(entityIds);
                ParamValidator.checkStringArrayNotNull(namespaces);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/vgr/multiplay/raidbosses/");


            apiPath.append(UrlEncoder.joinUrlEncoded(entityIds, ","));
            // With an empty namespaces array the query ends as "?namespaces=" with no value.
            // Example: ids ["x","y"] with namespaces ["n"] gives
            // /v1/vgr/multiplay/raidbosses/x,y?namespaces=n.
            apiPath.append("?namespaces=");
            apiPath.append(UrlEncoder.joinUrlEncoded(namespaces, ","));

            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 0;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Takes no parameters. It always requests the current player's raid bosses.
     */
    public static int sakashoVgrMoRaidbossGetMyMoRaidbosses(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/vgr/multiplay/raidbosses/me");

        SakashoRequest apireq = new SakashoRequest();
        apireq.apiPath = apiPath.toString();
        apireq.httpMethod = 0;
        apireq.send(new CookedResponseDelegate(delegate));

        return callbackId;
    }

    /**
     * The key "multiplay_id" is snake_case, unlike the other incoming fields. The id goes into the
     * path as a decimal integer.
     */
    public static int sakashoVgrMoRaidbossFixResult(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int multiplayId = tmp1.getInt("multiplay_id");

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/vgr/multiplay/data");


            apiPath.append('/');
            apiPath.append(multiplayId);
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 4;
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Stores multiplay data under a numeric id. The data must be non-empty, and it is sent as
     * "multiplay_data" in the body.
     */
    public static int sakashoVgrMoRaidbossSetMultiplayData(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int multiplayId = tmp1.getInt("multiplay_id");
            final String multiplayData = JsonFieldReader.optStringOr(tmp1, "multiplayData", null);

            final PlatformDelegate delegate = new PlatformDelegate(id, callbackId);

            // Validate parameters
            try {
                ParamValidator.checkStringNotEmpty(multiplayData);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return callbackId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/vgr/multiplay/data");


            apiPath.append('/');
            apiPath.append(multiplayId);
            JSONObject request_json = null;
            {
                JSONObject tmp2 = new JSONObject();
                try {
                    tmp2.put("multiplay_data", multiplayData);
                } catch (JSONException e) {
                    ErrorDispatcher.respondError(delegate, "Can't make JSON.");
                    return callbackId;
                }
                request_json = tmp2;
            }
            SakashoRequest apireq = new SakashoRequest();
            apireq.apiPath = apiPath.toString();
            apireq.httpMethod = 2;
            apireq.requestBody = new CookedRequestBody(request_json.toString());
            apireq.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }


        return callbackId;
    }

    /**
     * Parses its argument and then always replies UNSUPPORTED_API_CALLED. Malformed JSON still
     * gets the invalid-JSON error instead.
     */
    public static int sakashoPaymentTransactionCancelTransaction(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final String transactionId = JsonFieldReader.optStringOr(tmp1, "transactionId", null);

            ErrorDispatcher.respondErrorCode(new PlatformDelegate(id, callbackId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }
        return callbackId;
    }

    /**
     * Required numeric fields such as price are read before the unsupported reply. A missing price
     * therefore yields the invalid-JSON error instead.
     */
    public static int sakashoPaymentTransactionCloseTransaction(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int price = tmp1.getInt("price");

            ErrorDispatcher.respondErrorCode(new PlatformDelegate(id, callbackId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }
        return callbackId;
    }

    /**
     * Always replies UNSUPPORTED_API_CALLED once the JSON parses.
     */
    public static int sakashoPaymentTransactionGetUnclosedTransactions(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);

            ErrorDispatcher.respondErrorCode(new PlatformDelegate(id, callbackId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }
        return callbackId;
    }

    /**
     * productId, quantity and price must all be present integers. Otherwise the reply is invalid
     * JSON, not unsupported.
     */
    public static int sakashoPaymentTransactionOpenTransaction(int id, String json) {
        final int callbackId;
        if (id > 0) {
            callbackId = SakashoSystem.nextCallbackId();
        } else {
            callbackId = 0;
        }

        try {
            JSONObject tmp1 = new JSONObject(json);
            final int productId = tmp1.getInt("productId");
            final int quantity = tmp1.getInt("quantity");
            final int price = tmp1.getInt("price");

            ErrorDispatcher.respondErrorCode(new PlatformDelegate(id, callbackId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }
        return callbackId;
    }

    /**
     * Static entry points that turn a JSON argument string into one platform call, each tagged with a
     * serial the caller uses to match the asynchronous reply.
     */
    ////////////////////////////////////////////////////////////////////////////////
    // Announcement API
    ////////////////////////////////////////////////////////////////////////////////

    public static int sakashoAnnouncementGetAnnouncements(int playerId, String jsonString) {
        // The serial stays 0 when playerId is not positive; a new serial is drawn only for
        // positive ids, and every path of the method returns the same value it passed to the
        // delegate.
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getBoolean and getInt throw when the key is missing or has the wrong type, so
            // "markAsRead" and "perPage" are required; the catch block below turns that into an
            // "Invalid JSON" error reply.
            boolean jsonMarkAsRead = jsonObject.getBoolean("markAsRead");
            // Optional string fields come back as null when absent, and a null field is left out
            // of the query entirely rather than sent empty.
            String jsonLang = JsonFieldReader.optStringOr(jsonObject, "lang", null);
            String jsonCountry = JsonFieldReader.optStringOr(jsonObject, "country", null);
            String jsonCategoryUniqueKey = JsonFieldReader.optStringOr(jsonObject, "categoryUniqueKey", null);
            int jsonPerPage = jsonObject.getInt("perPage");
            String jsonCursor = JsonFieldReader.optStringOr(jsonObject, "cursor", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v2/announcement");
            // mark_as_read is always the first parameter, so it carries the "?" and every later
            // parameter starts with "&".
            apiPath.append("?mark_as_read=");
            // The boolean is sent as "1" or "0", for example markAsRead true gives
            // "?mark_as_read=1".
            apiPath.append(jsonMarkAsRead ? "1" : "0");
            if (jsonLang != null) {
                apiPath.append("&lang=");
                // Unlike the path segments in other methods, lang, country, category key and
                // cursor are appended here without URL encoding.
                apiPath.append(jsonLang);
            }
            if (jsonCountry != null) {
                apiPath.append("&country=");
                apiPath.append(jsonCountry);
            }
            if (jsonCategoryUniqueKey != null) {
                apiPath.append("&category_unique_key=");
                apiPath.append(jsonCategoryUniqueKey);
            }
            apiPath.append("&per_page=");
            apiPath.append(jsonPerPage);
            if (jsonCursor != null) {
                apiPath.append("&cursor=");
                apiPath.append(jsonCursor);
            }

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = apiPath.toString();
            // httpMethod 0 is used by every read-only call in this class; 1, 3 and 4 appear only
            // on calls that send or remove data.
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);

        } catch (Exception e) {
            // These two statements have no effect: the tag and the built message are both
            // discarded.
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            // A fresh delegate with the same playerId and serial is built, because the one from
            // the try block is out of scope here.
            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoAnnouncementGetAnnouncementCategories(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optJSONArray returns null when the key is absent or is not an array; the array then
            // stays null and is handed to the validator as null.
            JSONArray jsonArray = jsonObject.optJSONArray("categoryUniqueKeys");
            String[] jsonCategoryUniqueKeys = null;
            if (jsonArray != null) {
                jsonCategoryUniqueKeys = new String[jsonArray.length()];
                for (int i = 0; i < jsonCategoryUniqueKeys.length; ++i) {
                    // getString throws on an element it cannot read as a string, which ends in the
                    // invalid JSON reply.
                    jsonCategoryUniqueKeys[i] = jsonArray.getString(i);
                }
            }
            String jsonLang = JsonFieldReader.optStringOr(jsonObject, "lang", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            try {
                // Validation runs after the delegate exists so that a rejected argument is
                // answered through the same serial with ILLEGAL_ARGUMENT instead of the JSON
                // error.
                ParamValidator.checkStringArrayNotEmpty(jsonCategoryUniqueKeys);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                // Returning here means no request is sent for a rejected argument.
                return serial;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v2/announcement/categories");
            apiPath.append("?category_unique_keys=");
            // Each key is URL-encoded and the results are joined with commas, for example ["a
            // b","c"] becomes "a%20b,c" under standard form-style encoding rules.
            apiPath.append(UrlEncoder.joinUrlEncoded(jsonCategoryUniqueKeys, ","));
            if (jsonLang != null) {
                apiPath.append("&lang=");
                apiPath.append(jsonLang);
            }

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = apiPath.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Payment API
    ////////////////////////////////////////////////////////////////////////////////

    public static int sakashoPlatformPaymentGetProducts(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonCursor = JsonFieldReader.optStringOr(jsonObject, "cursor", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            PlatformPaymentManager.getProducts(jsonCursor, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    /**
     * The string argument is ignored; there is nothing to parse, so this method has no invalid
     * JSON branch.
     */
    public static int sakashoPlatformPaymentRecover(int playerId, String unnamed) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
        PlatformPaymentManager.recoverPurchases(delegate);
        return serial;
    }

    public static int sakashoPlatformPaymentPurchase(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonSku = JsonFieldReader.optStringOr(jsonObject, "sku", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            // A missing "sku" reaches executePurchase as null without any check here.
            PlatformPaymentManager.executePurchase(jsonSku, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoPlatformPaymentGetPaymentHistories(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Year and month are both required integers; their range is not checked here.
            int jsonYear = jsonObject.getInt("year");
            int jsonMonth = jsonObject.getInt("month");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            PlatformPaymentManager.fetchPaymentHistories(jsonYear, jsonMonth, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoPlatformPaymentGetPurchaseCount(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // This method reads the snake_case key "platform_product_unique_key", while most other
            // payment keys use camelCase.
            String jsonPlatformProductUniqueKey = JsonFieldReader.optStringOr(jsonObject, "platform_product_unique_key", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            PlatformPaymentManager.fetchPurchasedCount(jsonPlatformProductUniqueKey, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }


    /**
     * The string argument is ignored, and the statuses are obtained through fetchSubscriptionStatuses.
     */
    public static int sakashoPlatformPaymentGetSubscriptionStatuses(int playerId, String unnamed) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
        PlatformPaymentManager.fetchSubscriptionStatuses(delegate);
        return serial;
    }
    ////////////////////////////////////////////////////////////////////////////////
    // Push Notification API
    ////////////////////////////////////////////////////////////////////////////////
    public static int sakashoFCMPushNotificationGetFCMTokens(int playerId, String unnamed) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        PlatformDelegate delegate = new PlatformDelegate(playerId, serial);

        StringBuilder path = new StringBuilder();
        path.append("/v1/fcm_push_notification/@me/fcm_tokens");

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = path.toString();
        sakashoRequest.httpMethod = 0;
        CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
        sakashoRequest.send(responseDelegate);

        return serial;
    }

    public static int sakashoFCMPushNotificationAcceptPushNotification(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Accept reads the key "fcm_token", while block below reads "fcmToken"; callers must
            // use the key each method expects.
            String jsonFcmToken = JsonFieldReader.optStringOr(jsonObject, "fcm_token", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonFcmToken);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/fcm_push_notification/fcm_token");

            // The token goes in the JSON body of the request, not in the path.
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("fcm_token", jsonFcmToken);
            } catch (JSONException e1) {
                String errorMessage = "Can't make JSON.";
                ErrorDispatcher.respondError(delegate, errorMessage);
                return serial;
            }
            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            // Method 1 carries a request body; it is the only method in this class that uses it
            // without also using method 4.
            sakashoRequest.httpMethod = 1;
            sakashoRequest.requestBody = new CookedRequestBody(requestBody.toString());
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoFCMPushNotificationBlockPushNotification(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The key here is camelCase "fcmToken", unlike "fcm_token" in the accept call.
            String jsonFcmToken = JsonFieldReader.optStringOr(jsonObject, "fcmToken", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonFcmToken);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/fcm_push_notification/fcm_token");
            path.append("/");
            // The token is URL-encoded because it becomes a path segment, where characters like
            // "/" or ":" would otherwise change the path.
            path.append(UrlEncoder.urlEncode(jsonFcmToken));

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            // Method 3 is used only here, on a request to the token's own path with no body.
            sakashoRequest.httpMethod = 3;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoFCMPushNotificationSendPushNotification(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // recipientIds is optional; when absent the null array is passed on as is, and each
            // element must read as an int or the whole call fails as invalid JSON.
            JSONArray jsonArray = jsonObject.optJSONArray("recipientIds");
            int[] jsonRecipientIds = null;
            if (jsonArray != null) {
                jsonRecipientIds = new int[jsonArray.length()];
                for (int i = 0; i < jsonRecipientIds.length; ++i) {
                    jsonRecipientIds[i] = jsonArray.getInt(i);
                }
            }
            String jsonMessage = JsonFieldReader.optStringOr(jsonObject, "message", null);
            // timeToLive and iOSBadgeNumber are boxed Integers so that an absent value can be told
            // apart from 0.
            Integer jsonTimeToLive = JsonFieldReader.getNullableInt(jsonObject, "timeToLive");
            String jsonIOsCategory = JsonFieldReader.optStringOr(jsonObject, "iOSCategory", null);
            Integer jsonIOsBadgeNumber = JsonFieldReader.getNullableInt(jsonObject, "iOSBadgeNumber");
            String jsonIOSSoundPath = JsonFieldReader.optStringOr(jsonObject, "iOSSoundPath", null);
            String jsonIOSMediaAttachment = JsonFieldReader.optStringOr(jsonObject, "iOSMediaAttachment", null);
            String jsonAndroidMessageTitle = JsonFieldReader.optStringOr(jsonObject, "androidMessageTitle", null);
            String jsonAndroidCollapseKey = JsonFieldReader.optStringOr(jsonObject, "androidCollapseKey", null);
            String jsonAndroidIconName = JsonFieldReader.optStringOr(jsonObject, "androidIconName", null);
            String jsonAndroidChannelId = JsonFieldReader.optStringOr(jsonObject, "androidChannelId", null);
            String jsonExtras = JsonFieldReader.optStringOr(jsonObject, "extras", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            // No field is validated here; all checks are left to sendPushNotification.
            PushNotificationApi.sendPushNotification(jsonRecipientIds, jsonMessage, jsonTimeToLive, jsonIOsCategory, jsonIOsBadgeNumber, jsonIOSSoundPath, jsonIOSMediaAttachment, jsonAndroidMessageTitle, jsonAndroidCollapseKey, jsonAndroidIconName, jsonAndroidChannelId, jsonExtras, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }
    ////////////////////////////////////////////////////////////////////////////////
    // Bbs API
    ////////////////////////////////////////////////////////////////////////////////

    public static int sakashoStrawBbsGetGuildThread(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String forGuild = JsonFieldReader.optStringOr(jsonObject, "forGuild", null);
            String sortBy = JsonFieldReader.optStringOr(jsonObject, "sortBy", null);
            String sortOrder = JsonFieldReader.optStringOr(jsonObject, "sortOrder", null);
            // page and ipp are required integers, while the three string fields are optional in
            // parsing but rejected by checkString below.
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(forGuild);
                ParamValidator.checkStringNotEmpty(sortBy);
                ParamValidator.checkStringNotEmpty(sortOrder);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/bbs/threads");
            path.append("?for_guild=");
            // The three strings are appended to the query without URL encoding, unlike the path
            // segments in the ranking and Gvg methods.
            path.append(forGuild);
            path.append("&sort_by=");
            path.append(sortBy);
            path.append("&sort_order=");
            path.append(sortOrder);
            path.append("&page=");
            path.append(page);
            path.append("&ipp=");
            path.append(ipp);

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GuildRanking API
    ////////////////////////////////////////////////////////////////////////////////

    public static int sakashoStrawGuildRankingGetGuildRankingScores(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonGuildRankingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "guild_ranking_unique_key", null);
            // This method reads snake_case "guild_ids", while the member score method reads
            // camelCase "playerIds".
            JSONArray jsonArray = jsonObject.optJSONArray("guild_ids");
            int[] jsonGuildIds = null;
            if (jsonArray != null) {
                jsonGuildIds = new int[jsonArray.length()];
                for (int i = 0; i < jsonGuildIds.length; ++i) {
                    jsonGuildIds[i] = jsonArray.getInt(i);
                }
            }

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonGuildRankingUniqueKey);
                // The id array is checked as well as the key, so an absent array is caught before
                // join is called on it.
                ParamValidator.checkIntArrayNotEmpty(jsonGuildIds);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/guild_ranking");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonGuildRankingUniqueKey));
            path.append("/guild/score");
            path.append("?guild_ids=");
            // The ids are joined with commas, for example [3, 7, 12] gives "?guild_ids=3,7,12".
            path.append(ResponseDecoder.join(jsonGuildIds, ","));

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGuildRankingGetRankingAroundMyGuild(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonGuildRankingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "guild_ranking_unique_key", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonGuildRankingUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/guild_ranking");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonGuildRankingUniqueKey));
            path.append("/around");

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    /**
     * score, myGuildScore and replace are required, and the names array is optional and may be
     * null; all further checks and request building are done by submitGuildScore.
     */
    public static int sakashoStrawGuildRankingUpdateAllMemberRankingScoreAndSave(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonGuildRankingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "guild_ranking_unique_key", null);
            // getInt fails on a missing score instead of defaulting to 0, so omitting a required
            // number ends in the invalid JSON reply.
            int jsonScore = jsonObject.getInt("score");
            String jsonMyGuildScoreUniqueKey = JsonFieldReader.optStringOr(jsonObject, "myGuildScoreUniqueKey", null);
            int jsonMyGuildScore = jsonObject.getInt("myGuildScore");
            JSONArray jsonArray = jsonObject.optJSONArray("names");
            String[] jsonNames = null;
            if (jsonArray != null) {
                jsonNames = new String[jsonArray.length()];
                for (int i = 0; i < jsonNames.length; ++i) {
                    jsonNames[i] = jsonArray.getString(i);
                }
            }
            String jsonPlayerData = JsonFieldReader.optStringOr(jsonObject, "playerData", null);
            boolean jsonReplace = jsonObject.getBoolean("replace");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            GuildRankingApi.submitGuildScore(jsonGuildRankingUniqueKey, jsonScore, jsonMyGuildScoreUniqueKey, jsonMyGuildScore, jsonNames, jsonPlayerData, jsonReplace, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGuildRankingGetMembersScore(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonGuildRankingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "guild_ranking_unique_key", null);
            JSONArray jsonArray = jsonObject.optJSONArray("playerIds");
            int[] jsonPlayerIds = null;
            if (jsonArray != null) {
                jsonPlayerIds = new int[jsonArray.length()];
                for (int i = 0; i < jsonPlayerIds.length; ++i) {
                    jsonPlayerIds[i] = jsonArray.getInt(i);
                }
            }

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonGuildRankingUniqueKey);
                ParamValidator.checkIntArrayNotEmpty(jsonPlayerIds);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/guild_ranking");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonGuildRankingUniqueKey));
            path.append("/member/score");
            path.append("?player_ids=");
            // For example, player ids [5, 9] give "?player_ids=5,9".
            path.append(ResponseDecoder.join(jsonPlayerIds, ","));

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGuildRankingGetTopGuildRanking(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonGuildRankingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "guild_ranking_unique_key", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonGuildRankingUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/guild_ranking");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonGuildRankingUniqueKey));
            path.append("/top");

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }
    ////////////////////////////////////////////////////////////////////////////////
    // Gvg API
    ////////////////////////////////////////////////////////////////////////////////

    public static int sakashoStrawGvgFinishBattle(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonEventUniqueKey = JsonFieldReader.optStringOr(jsonObject, "event_unique_key", null);
            // enemy_guild_id, win and defenceBonusRatio are required, while guestPlayerIds may be
            // absent and is then passed on as null.
            int jsonEnemyGuildId = jsonObject.getInt("enemy_guild_id");
            boolean jsonWin = jsonObject.getBoolean("win");
            JSONArray jsonArray = jsonObject.optJSONArray("guestPlayerIds");
            int[] jsonGuestPlayerIds = null;
            if (jsonArray != null) {
                jsonGuestPlayerIds = new int[jsonArray.length()];
                for (int i = 0; i < jsonGuestPlayerIds.length; ++i) {
                    jsonGuestPlayerIds[i] = jsonArray.getInt(i);
                }
            }
            String jsonBossUniqueKey = JsonFieldReader.optStringOr(jsonObject, "bossUniqueKey", null);
            String jsonMatchingUniqueKey = JsonFieldReader.optStringOr(jsonObject, "matchingUniqueKey", null);
            int jsonDefenceBonusRatio = jsonObject.getInt("defenceBonusRatio");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            // No validation is done here; GvgBattleApi.reportGvgBattle gets the parsed values as
            // they are.
            GvgBattleApi.reportGvgBattle(jsonEventUniqueKey, jsonEnemyGuildId, jsonWin, jsonGuestPlayerIds, jsonBossUniqueKey, jsonMatchingUniqueKey, jsonDefenceBonusRatio, delegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGvgGetBossDetail(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonEventUniqueKey = JsonFieldReader.optStringOr(jsonObject, "event_unique_key", null);
            // guild_id is a required int and goes into the path as a plain number, so only the
            // event key needs encoding.
            int jsonGuildId = jsonObject.getInt("guild_id");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonEventUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/gvg/boss");
            path.append("/event/");
            path.append(UrlEncoder.urlEncode(jsonEventUniqueKey));
            path.append("/guild/");
            // For example, event "ev1" and guild 42 give "/v1/straw/gvg/boss/event/ev1/guild/42".
            path.append(jsonGuildId);

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGvgGetDefenceHistory(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonEventUniqueKey = JsonFieldReader.optStringOr(jsonObject, "event_unique_key", null);
            int jsonGuildId = jsonObject.getInt("guild_id");

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonEventUniqueKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/gvg/battle/defence_history");
            path.append("/event/");
            path.append(UrlEncoder.urlEncode(jsonEventUniqueKey));
            path.append("/guild/");
            // This is the same layout as the boss detail path, but under
            // "/battle/defence_history".
            path.append(jsonGuildId);

            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            sakashoRequest.httpMethod = 0;
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    public static int sakashoStrawGvgUpdateBoss(int playerId, String jsonString) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonBossUniqueKey = JsonFieldReader.optStringOr(jsonObject, "boss_unique_key", null);
            String jsonEventUniqueKey = JsonFieldReader.optStringOr(jsonObject, "event_unique_key", null);
            int jsonExp = jsonObject.getInt("exp");
            String jsonBossData = JsonFieldReader.optStringOr(jsonObject, "bossData", null);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            
            try {
                ParamValidator.checkStringNotEmpty(jsonBossUniqueKey);
                ParamValidator.checkStringNotEmpty(jsonEventUniqueKey);
                // bossData is checked along with the two keys because it goes into the request
                // body and must not be missing.
                ParamValidator.checkStringNotEmpty(jsonBossData);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return serial;
            }
            StringBuilder path = new StringBuilder();
            path.append("/v1/straw/gvg/boss");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonBossUniqueKey));
            path.append("/event");
            path.append("/");
            path.append(UrlEncoder.urlEncode(jsonEventUniqueKey));
            // For example, boss "b1" and event "e1" give "/v1/straw/gvg/boss/b1/event/e1/status".
            path.append("/status");

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("exp", jsonExp);
                requestBody.put("boss_data", jsonBossData);
            } catch (JSONException e1) {
                String errorMessage = "Can't make JSON.";
                ErrorDispatcher.respondError(delegate, errorMessage);
                return serial;
            }
            SakashoRequest sakashoRequest = new SakashoRequest();
            sakashoRequest.apiPath = path.toString();
            // Method 4 is used only here, on an update that sends a body with exp and boss_data.
            sakashoRequest.httpMethod = 4;
            sakashoRequest.requestBody = new CookedRequestBody(requestBody.toString());
            CookedResponseDelegate responseDelegate = new CookedResponseDelegate(delegate);
            sakashoRequest.send(responseDelegate);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(jsonString);

            PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
            String errorMessage = "System error: Invalid JSON";
            ErrorDispatcher.respondError(delegate, errorMessage);
        }
        return serial;
    }

    /**
     * Requests one GVG battle history page; semaphore is a JSON object of arguments. Returns the
     * request id, which is 0 when callbackId is not positive. Any failure is still reported
     * through the delegate under that same id.
     */
    public static int sakashoStrawGvgGetBattleHistory(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String event_unique_key;
            int guild_id;
            {
                // Anything thrown from this point on, such as unparsable text or a missing
                // "guild_id", reaches the outer catch and is reported as invalid JSON.
                JSONObject json = new JSONObject(semaphore);
                // A missing key becomes null, so the not-empty check below rejects it instead of
                // letting "null" reach the path.
                event_unique_key = JsonFieldReader.optStringOr(json, "event_unique_key", null);
                // getInt throws when the key is absent or not a number, so guild_id has no default
                // value.
                guild_id = json.getInt("guild_id");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                // On failure the error goes to the delegate and the id is returned without sending
                // anything.
                ParamValidator.checkStringNotEmpty(event_unique_key);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/gvg/battle/offense_history/" +
                "event" +
                "/" + UrlEncoder.urlEncode(event_unique_key) +
                "/guild" +
                "/" + guild_id;

            // The request is only built after every argument has passed the checks above.
            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            // The catch uses a new delegate with the same callbackId and id_, because cbDelegate
            // may not exist yet when parsing fails.
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Requests boss summaries for one event across several guilds. The guild ids are joined into a
     * single path segment.
     */
    public static int sakashoStrawGvgGetBossesSummary(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String event_unique_key;
            int[] guild_ids;
            {
                JSONObject json = new JSONObject(semaphore);
                event_unique_key = JsonFieldReader.optStringOr(json, "event_unique_key", null);
                {
                    // An absent "guild_ids" leaves the array null rather than empty; the check
                    // below rejects both cases.
                    JSONArray jsonArray = json.optJSONArray("guild_ids");
                    if (jsonArray != null) {
                        guild_ids = new int[jsonArray.length()];
                        for (int i=0; i<guild_ids.length; ++i) {
                            // A non-integer element throws here, and the outer catch reports it as
                            // invalid JSON.
                            guild_ids[i] = jsonArray.getInt(i);
                        }
                    } else {
                        guild_ids = null;
                    }
                }
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(event_unique_key);
                // At least one guild id is required; an empty join would leave the "/guilds/"
                // segment blank.
                ParamValidator.checkIntArrayNotEmpty(guild_ids);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/gvg/boss" +
                "/event" +
                "/" + UrlEncoder.urlEncode(event_unique_key) +
                "/guilds" +
                "/" + ResponseDecoder.join(guild_ids, ",");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Requests a GVG match for a matching, event and group key triple. Guilds listed in
     * "ignoreGuildIds" are sent in the query string.
     */
    public static int sakashoStrawGvgGetEventMatch(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String matching_unique_key;
            String event_unique_key;
            String group_unique_key;
            int[] ignore_guild_ids;
            {
                JSONObject json = new JSONObject(semaphore);
                matching_unique_key = JsonFieldReader.optStringOr(json, "matching_unique_key", null);
                event_unique_key = JsonFieldReader.optStringOr(json, "event_unique_key", null);
                group_unique_key = JsonFieldReader.optStringOr(json, "group_unique_key", null);
                {
                    // The input key is camelCase, while the query parameter it fills is
                    // ignore_guild_ids.
                    JSONArray jsonArray = json.optJSONArray("ignoreGuildIds");
                    if (jsonArray != null) {
                        ignore_guild_ids = new int[jsonArray.length()];
                        for (int i=0; i<ignore_guild_ids.length; ++i) {
                            ignore_guild_ids[i] = jsonArray.getInt(i);
                        }
                    } else {
                        ignore_guild_ids = null;
                    }
                }
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(matching_unique_key);
                ParamValidator.checkStringNotEmpty(event_unique_key);
                ParamValidator.checkStringNotEmpty(group_unique_key);
                // Unlike the guild list in the boss summary call, this check only demands that the
                // array exists. An empty array is accepted, so callers must send at least [].
                ParamValidator.checkIntArrayNotNull(ignore_guild_ids);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/gvg/matching" +
                "/" + UrlEncoder.urlEncode(matching_unique_key) +
                "/event" +
                "/" + UrlEncoder.urlEncode(event_unique_key) +
                "/group" +
                "/" + UrlEncoder.urlEncode(group_unique_key) +
                "?ignore_guild_ids=" + ResponseDecoder.join(ignore_guild_ids, ",");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Updates a boss profile. Both keys go into the path, and the profile text goes into the JSON
     * body.
     */
    public static int sakashoStrawGvgUpdateBossProfile(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String boss_unique_key;
            String event_unique_key;
            String profile;
            {
                JSONObject json = new JSONObject(semaphore);
                boss_unique_key = JsonFieldReader.optStringOr(json, "boss_unique_key", null);
                event_unique_key = JsonFieldReader.optStringOr(json, "event_unique_key", null);
                profile = JsonFieldReader.optStringOr(json, "profile", null);
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(boss_unique_key);
                ParamValidator.checkStringNotEmpty(event_unique_key);
                // An empty profile is rejected, so this call cannot clear a profile.
                ParamValidator.checkStringNotEmpty(profile);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/gvg/boss" +
                "/" + UrlEncoder.urlEncode(boss_unique_key) +
                "/event" +
                "/" + UrlEncoder.urlEncode(event_unique_key) +
                "/profile";

            CookedRequestBody body_;
            {
                // JSONの生成
                JSONObject bodyJson = new JSONObject();
                // A failure while building the body is reported as "Can't make JSON." and returns
                // early, so it is never mistaken for a parse error of the input.
                try {
                    bodyJson.put("profile", profile);

                } catch (JSONException exception) {
                    // JSON書き込みエラー: とりあえずSystemErrorとして処理
                    ErrorDispatcher.respondError(cbDelegate, "Can't make JSON.");
                    return id_;
                }
                // bodyに格納
                body_ = new CookedRequestBody(bodyJson.toString());
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            // Same method code as the debug time update, and the only body-carrying calls that use
            // it.
            request.httpMethod = 2;
            request.requestBody = body_;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Redeems a serial code. The code is URL-encoded into the last path segment.
     */
    public static int sakashoSerialCodeUseSerialCode(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String serialCode;
            {
                JSONObject json = new JSONObject(semaphore);
                serialCode = JsonFieldReader.optStringOr(json, "serialCode", null);
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(serialCode);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/serial_codes" +
                "/" + UrlEncoder.urlEncode(serialCode);

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Deletes one chat message by its id. The id is URL-encoded into the path.
     */
    public static int sakashoStrawChatDeleteChatMessage(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String messageId;
            {
                JSONObject json = new JSONObject(semaphore);
                messageId = JsonFieldReader.optStringOr(json, "messageId", null);
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(messageId);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/chat/message" +
                "/" + UrlEncoder.urlEncode(messageId);

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Fetches chat messages starting from message_id, with ipp taken as given.
     */
    public static int sakashoStrawChatGetChatMessage(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String message_id;
            int ipp;
            {
                JSONObject json = new JSONObject(semaphore);
                message_id = JsonFieldReader.optStringOr(json, "message_id", null);
                // ipp is required; a missing value fails as invalid JSON rather than as an
                // argument error.
                ipp = json.getInt("ipp");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(message_id);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/chat/message" +
                "?message_id=" + message_id +
                "&ipp=" + ipp;

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Posts a chat message. Every input field is copied one-to-one into the body under the same
     * key.
     */
    public static int sakashoStrawChatSaveChatMessage(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String message_id;
            int type;
            String message;
            int recv_player_id;
            int sender_guild_relationship;
            boolean support_rich_text;
            int sender_guild_id;
            String send_player_name;
            int send_player_avatar_id;
            {
                JSONObject json = new JSONObject(semaphore);
                message_id = JsonFieldReader.optStringOr(json, "message_id", null);
                // All int and boolean fields are required by getInt or getBoolean. Only the three
                // strings below go through the not-empty check.
                type = json.getInt("type");
                message = JsonFieldReader.optStringOr(json, "message", null);
                recv_player_id = json.getInt("recv_player_id");
                sender_guild_relationship = json.getInt("sender_guild_relationship");
                support_rich_text = json.getBoolean("support_rich_text");
                sender_guild_id = json.getInt("sender_guild_id");
                send_player_name = JsonFieldReader.optStringOr(json, "send_player_name", null);
                send_player_avatar_id = json.getInt("send_player_avatar_id");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(message_id);
                ParamValidator.checkStringNotEmpty(message);
                // The player name must be non-empty, while the numeric ids are accepted with any
                // value, including 0 or negative numbers.
                ParamValidator.checkStringNotEmpty(send_player_name);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/chat/message";

            CookedRequestBody body_;
            {
                // JSONの生成
                JSONObject bodyJson = new JSONObject();
                try {
                    bodyJson.put("message_id", message_id);
                    bodyJson.put("type", type);
                    bodyJson.put("message", message);
                    bodyJson.put("recv_player_id", recv_player_id);
                    bodyJson.put("sender_guild_relationship", sender_guild_relationship);
                    bodyJson.put("support_rich_text", support_rich_text);
                    bodyJson.put("sender_guild_id", sender_guild_id);
                    bodyJson.put("send_player_name", send_player_name);
                    bodyJson.put("send_player_avatar_id", send_player_avatar_id);

                } catch (JSONException exception) {
                    // JSON書き込みエラー: とりあえずSystemErrorとして処理
                    ErrorDispatcher.respondError(cbDelegate, "Can't make JSON.");
                    return id_;
                }
                // bodyに格納
                body_ = new CookedRequestBody(bodyJson.toString());
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 1;
            request.requestBody = body_;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Sets the player's debug time offset in seconds. No range check is made, so 0 and negative
     * offsets are sent as given.
     */
    public static int sakashoDebugUpdatePlayerDebugTime(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int adjust_sec;
            {
                JSONObject json = new JSONObject(semaphore);
                // The input key "adjustSec" becomes "adjust_sec" in the body.
                adjust_sec = json.getInt("adjustSec");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/player_debug_time";

            CookedRequestBody body_;
            {
                // JSONの生成
                JSONObject bodyJson = new JSONObject();
                try {
                    bodyJson.put("adjust_sec", adjust_sec);

                } catch (JSONException exception) {
                    // JSON書き込みエラー: とりあえずSystemErrorとして処理
                    ErrorDispatcher.respondError(cbDelegate, "Can't make JSON.");
                    return id_;
                }
                // bodyに格納
                body_ = new CookedRequestBody(bodyJson.toString());
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 2;
            request.requestBody = body_;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Takes no arguments, so semaphore is never read. With nothing to parse, there is no
     * invalid-JSON path, and an exception from send reaches the caller.
     */
    public static int sakashoDebugGetPlayerDebugTime(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/player_debug_time";

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * Removes the debug time offset. Like the getter, it ignores semaphore and has no catch.
     */
    public static int sakashoDebugDeletePlayerDebugTime(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/player_debug_time";

        // The path is shared with the getter and the updater; only the method code tells the three
        // apart.
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * Accepts a guild request from the player in player_id, which is placed unencoded in the path.
     */
    public static int sakashoStrawGuildMinaraiAcceptGuildRequest(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int player_id;
            {
                JSONObject json = new JSONObject(semaphore);
                player_id = json.getInt("player_id");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild/request" +
                "/" + player_id +
                "/acceptance";

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Creates a guild. The camelCase input keys map to snake_case body keys: policyId to policy_id
     * and autoAccept to auto_accept.
     */
    public static int sakashoStrawGuildMinaraiCreateGuild(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            String name;
            String description;
            int policyId;
            boolean autoAccept;
            {
                JSONObject json = new JSONObject(semaphore);
                name = JsonFieldReader.optStringOr(json, "name", null);
                description = JsonFieldReader.optStringOr(json, "description", null);
                policyId = json.getInt("policyId");
                // autoAccept is required; a missing value fails as invalid JSON instead of
                // defaulting to false.
                autoAccept = json.getBoolean("autoAccept");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                ParamValidator.checkStringNotEmpty(name);
                // Both the name and the description must be non-empty; policyId takes any int.
                ParamValidator.checkStringNotEmpty(description);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild";

            CookedRequestBody body_;
            {
                // JSONの生成
                JSONObject bodyJson = new JSONObject();
                try {
                    bodyJson.put("name", name);
                    bodyJson.put("description", description);
                    bodyJson.put("policy_id", policyId);
                    bodyJson.put("auto_accept", autoAccept);

                } catch (JSONException exception) {
                    // JSON書き込みエラー: とりあえずSystemErrorとして処理
                    ErrorDispatcher.respondError(cbDelegate, "Can't make JSON.");
                    return id_;
                }
                // bodyに格納
                body_ = new CookedRequestBody(bodyJson.toString());
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 1;
            request.requestBody = body_;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Takes no arguments and ignores semaphore. This deletion uses the same method code as the
     * creation and the acceptance calls, not the one used for the other deletions here.
     */
    public static int sakashoStrawGuildMinaraiDeleteGuild(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/straw/guild/delete";

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * Removes a minarai member. The input key is camelCase "playerId".
     */
    public static int sakashoStrawGuildMinaraiDeleteGuildMinaraiMember(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int playerId;
            {
                JSONObject json = new JSONObject(semaphore);
                playerId = json.getInt("playerId");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild/minarai/member" +
                "/" + playerId;

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Lists the members of the guild given by guildId.
     */
    public static int sakashoStrawGuildMinaraiGetGuildMembers(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int guildId;
            {
                JSONObject json = new JSONObject(semaphore);
                guildId = json.getInt("guildId");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild" +
                "/" + guildId +
                "/members";

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Lists graduates page by page. page and ipp are both required and are sent without range
     * checks.
     */
    public static int sakashoStrawGuildMinaraiGetGuildMinaraiGraduates(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int guildId;
            int page;
            int ipp;
            {
                JSONObject json = new JSONObject(semaphore);
                guildId = json.getInt("guildId");
                page = json.getInt("page");
                ipp = json.getInt("ipp");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild/graduate" +
                "/" + guildId +
                "?page=" + page +
                "&ipp=" + ipp;

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Lists the minarai members of a guild. The input key here is snake_case "guild_id", unlike
     * "guildId" in the neighbouring calls.
     */
    public static int sakashoStrawGuildMinaraiGetGuildMinaraiMembers(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int guild_id;
            {
                JSONObject json = new JSONObject(semaphore);
                guild_id = json.getInt("guild_id");
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild/minarai" +
                "/" + guild_id +
                "/members";

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * Fetches rank records for several guilds at once.
     */
    public static int sakashoStrawGuildMinaraiGetGuildRecords(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;
        try {
            // 引数構築
            int[] guildIds;
            {
                JSONObject json = new JSONObject(semaphore);
                {
                    JSONArray jsonArray = json.optJSONArray("guildIds");
                    if (jsonArray != null) {
                        guildIds = new int[jsonArray.length()];
                        for (int i=0; i<guildIds.length; ++i) {
                            guildIds[i] = jsonArray.getInt(i);
                        }
                    } else {
                        guildIds = null;
                    }
                }
            }

            // デリゲートの準備
            final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

            // エラーチェック(必須引数のチェック)
            try {
                // A null or empty list is rejected, so the joined segment is never blank.
                ParamValidator.checkIntArrayNotEmpty(guildIds);

            } catch(IllegalArgumentException exception) { ErrorDispatcher.respondErrorCode(cbDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null); return id_; }

            // 引数構築。各種エンコード方式に注意
            String path = "/v1/straw/guild/multiple" +
                "/" + ResponseDecoder.join(guildIds, ",") +
                "/with_rank";

            SakashoRequest request = new SakashoRequest();
            request.apiPath = path;
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(cbDelegate));
        } catch (Exception exception) {
            // JSON読み込みエラー: とりあえずSystemErrorとして処理
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(semaphore);
            ErrorDispatcher.respondError(new PlatformDelegate(callbackId, id_), "System error: Invalid JSON");
        }
        return id_;
    }

    /**
     * The "me" paths name no player or guild, so these calls take no arguments and ignore
     * semaphore.
     */
    public static int sakashoStrawGuildMinaraiGetMyGuildMembers(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/straw/guild/me/members";

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * Fetches the caller's own guild record with rank. With no parsing, there is no error path of
     * its own.
     */
    public static int sakashoStrawGuildMinaraiGetMyGuildRecord(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/straw/guild/me/with_rank";

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * Fetches the caller's guild status. Like the other argument-free calls, it always returns id_
     * straight after sending.
     */
    public static int sakashoStrawGuildMinaraiGetMyGuildStatus(int callbackId, String semaphore) {
        // リクエストIDの準備
        int id_ = (callbackId > 0) ? SakashoSystem.nextRequestId() : 0;

        // デリゲートの準備
        final PlatformDelegate cbDelegate = new PlatformDelegate(callbackId, id_);

        // 引数構築。各種エンコード方式に注意
        String path = "/v1/straw/guild/me/status";

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path;
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(cbDelegate));

        return id_;
    }

    /**
     * C++/Cm からの Sakasho Core APIs をサポートするブリッジクラス。
     */
    /*
     * Guild
     */

    public static int sakashoStrawGuildMinaraiGuildMinaraiGraduate(int nativeDelegatePtr, String requestParams) {
        // A session id is drawn only for a positive native pointer; otherwise 0 is used. The same
        // value goes to every delegate built below and is returned, so the caller can match the
        // callback to this call.
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        // A malformed string, a missing key or a value of the wrong type makes the parse or
        // getInt/getBoolean throw. The outer catch then reports "Invalid JSON" through a delegate
        // with the same session id, and no request is sent.
        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // This reads the snake_case keys "guild_id" and "is_minarai". Other methods in this
            // class read camelCase keys such as "guildId", so each caller must use the exact key
            // its method reads.
            int guildId = jsonObject.getInt("guild_id");
            boolean isMinarai = jsonObject.getBoolean("is_minarai");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild/graduate");

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            // The JSONException branch returns before a request is built, so the caller gets
            // exactly one error callback and no network call.
            try {
                headerParams.put("guild_id", guildId);
                headerParams.put("is_minarai", isMinarai);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            // Calls that send a body here use method code 1 or 2, and the code must match what the
            // server route expects. Changing it to 0 while keeping a body would send a different
            // kind of request.
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * The guild id goes into the path, not the body. For example, guild_id 42 gives
     * "/v1/straw/guild/join/42". No request body is set.
     */
    public static int sakashoStrawGuildMinaraiJoinGuild(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            int guildId = jsonObject.getInt("guild_id");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            sbTemp.append(guildId);
            final String urlParams = sbTemp.toString();

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild/join" + urlParams;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * This builds the same "/<id>" path suffix as the join call, under the minarai route. For
     * example, 42 gives "/v1/straw/guild/minarai/join/42".
     */
    public static int sakashoStrawGuildMinaraiJoinGuildMinarai(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            int guildId = jsonObject.getInt("guild_id");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            sbTemp.append(guildId);
            final String urlParams = sbTemp.toString();

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild/minarai/join" + urlParams;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * requestParams is never read, and there is no try/catch here. Any input, even text that is
     * not JSON, still sends the request.
     */
    public static int sakashoStrawGuildMinaraiLeaveGuildMinarai(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/straw/guild/minarai/leave");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 1;
        request.send(new CookedResponseDelegate(platformDelegate));

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiSaveGuildMemberData(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // A missing key yields null, which the not-empty check below rejects with
            // ILLEGAL_ARGUMENT rather than the generic JSON error.
            final String name = JsonFieldReader.optStringOr(jsonObject, "name", null);
            final String guildMemberData = JsonFieldReader.optStringOr(jsonObject, "guildMemberData", null);

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            // Both strings are checked before any path or body is built. A failure answers
            // ILLEGAL_ARGUMENT and returns with the session id, so nothing is sent.
            try {
                ParamValidator.checkStringNotEmpty(name);
                ParamValidator.checkStringNotEmpty(guildMemberData);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return dbgSessionId;
            }
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            // name becomes a path segment, so it is URL-encoded. A name with "/" or a space would
            // otherwise change the route. guildMemberData goes only in the body.
            sbTemp.append(UrlEncoder.urlEncode(name));
            final String urlParams = sbTemp.toString();

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild/me/member_data");
            apiPath.append(urlParams);

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            try {
                headerParams.put("guild_member_data", guildMemberData);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiSendGuildRequest(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            int guildId = jsonObject.getInt("guild_id");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            sbTemp.append(guildId);
            final String urlParams = sbTemp.toString();

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild/request" + urlParams;
            request.httpMethod = 1;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * All five fields are needed. name and description must be non-empty, and policyId, autoAccept
     * and isRecruiting are required, so a missing one lands in the outer catch. The camelCase
     * input keys are sent as snake_case body keys.
     */
    public static int sakashoStrawGuildMinaraiUpdateGuild(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            final String name = JsonFieldReader.optStringOr(jsonObject, "name", null);
            final String description = JsonFieldReader.optStringOr(jsonObject, "description", null);
            int policyId = jsonObject.getInt("policyId");
            boolean autoAccept = jsonObject.getBoolean("autoAccept");
            boolean isRecruiting = jsonObject.getBoolean("isRecruiting");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            try {
                ParamValidator.checkStringNotEmpty(name);
                ParamValidator.checkStringNotEmpty(description);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return dbgSessionId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild");

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            try {
                headerParams.put("name", name);
                headerParams.put("description", description);
                headerParams.put("policy_id", policyId);
                headerParams.put("auto_accept", autoAccept);
                headerParams.put("is_recruiting", isRecruiting);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * Only the description and recruiting flag are sent to the minarai route. An empty or missing
     * description is refused before any request.
     */
    public static int sakashoStrawGuildMinaraiUpdateGuildMinarai(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            final String description = JsonFieldReader.optStringOr(jsonObject, "description", null);
            boolean isRecruiting = jsonObject.getBoolean("isRecruiting");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            try {
                ParamValidator.checkStringNotEmpty(description);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return dbgSessionId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild/minarai");

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            try {
                headerParams.put("description", description);
                headerParams.put("is_recruiting", isRecruiting);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 2;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiGetGuildRecord(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // This reads "guildId", not "guild_id". The id sits between two fixed segments, for
            // example 42 gives "/v1/straw/guild/42/with_rank".
            int guildId = jsonObject.getInt("guildId");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            sbTemp.append(guildId);
            final String urlParams = sbTemp.toString();

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild" + urlParams + "/with_rank";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * page and ipp are required ints. Every other filter is optional and is added to the query
     * only when present, so a missing filter is left out rather than sent empty.
     */
    public static int sakashoStrawGuildMinaraiSearchGuilds(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            final String name = JsonFieldReader.optStringOr(jsonObject, "name", null);
            // getNullableInt returns an Integer, and a null result means the key is left off the
            // URL. autoAccept and isRecruitingMinarai are read as ints here, not booleans.
            final Integer guildPolicyId = JsonFieldReader.getNullableInt(jsonObject, "guildPolicyId");
            final Integer masterPlayerId = JsonFieldReader.getNullableInt(jsonObject, "masterPlayerId");
            final Integer autoAccept = JsonFieldReader.getNullableInt(jsonObject, "autoAccept");
            final Integer isRecruitingMinarai = JsonFieldReader.getNullableInt(jsonObject, "isRecruitingMinarai");
            final Integer updatedAtMinarai = JsonFieldReader.getNullableInt(jsonObject, "updatedAtMinarai");
            final Integer sortOrder = JsonFieldReader.getNullableInt(jsonObject, "sortOrder");
            int page = jsonObject.getInt("page");
            int ipp = jsonObject.getInt("ipp");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            StringBuilder sbApipath = new StringBuilder();
            sbApipath.append("/v1/straw/guild/search/guild_with_rank");

            /* GET parameters */
            sbApipath.append("?page=").append(page);
            sbApipath.append("&ipp=").append(ipp);
            if (name != null) {
                // Only name is free text, so only name is URL-encoded. The other values are ints
                // and need no escaping.
                sbApipath.append("&name=").append(UrlEncoder.urlEncode(name));
            }
            if (guildPolicyId != null) {
                sbApipath.append("&guild_policy_id=").append(guildPolicyId);
            }
            if (masterPlayerId != null) {
                sbApipath.append("&master_player_id=").append(masterPlayerId);
            }
            if (autoAccept != null) {
                sbApipath.append("&auto_accept=").append(autoAccept);
            }
            if (updatedAtMinarai != null) {
                sbApipath.append("&updated_at_minarai=").append(updatedAtMinarai);
            }
            if (isRecruitingMinarai != null) {
                sbApipath.append("&is_recruiting_minarai=").append(isRecruitingMinarai);
            }
            if (sortOrder != null) {
                sbApipath.append("&sort_order=").append(sortOrder);
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = sbApipath.toString();
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiPostCooperativeBattlePoint(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // request_at is read as a 32-bit int. A JSON number too large for an int is not sent
            // as is.
            int requestAt = jsonObject.getInt("request_at");
            int questId = jsonObject.getInt("quest_id");
            int point = jsonObject.getInt("point");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild/cooperative_battle_point");

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            try {
                headerParams.put("request_at", requestAt);
                headerParams.put("quest_id", questId);
                headerParams.put("point", point);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiPostGuildRankPoint(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // give_type_key must be non-empty. give_type_value and point are required ints that
            // are passed through unchecked.
            final String giveTypeKey = JsonFieldReader.optStringOr(jsonObject, "give_type_key", null);
            int giveTypeValue = jsonObject.getInt("give_type_value");
            int point = jsonObject.getInt("point");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            try {
                ParamValidator.checkStringNotEmpty(giveTypeKey);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return dbgSessionId;
            }

            StringBuilder apiPath = new StringBuilder();
            apiPath.append("/v1/straw/guild/guild_rank_point");

            /* POST parameters */
            JSONObject headerParams = new JSONObject();
            try {
                headerParams.put("give_type_key", giveTypeKey);
                headerParams.put("give_type_value", giveTypeValue);
                headerParams.put("point", point);
            } catch (JSONException e) {
                ErrorDispatcher.respondError(platformDelegate, "Can't make JSON.");
                return dbgSessionId;
            }

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 1;
            request.requestBody = new CookedRequestBody(headerParams.toString());
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    // GET /v1/straw/guild/multiple/{guildIds}/plate_type
    public static int sakashoStrawGuildMinaraiGetPlateTypes(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;
        try {
            JSONObject jsonObject = new JSONObject(requestParams);

            int[] guildIds;
            // A missing or non-array "guildIds" gives a null array, and the check below rejects it
            // the same way as an empty one. An element that is not an int makes getInt throw,
            // which is reported as invalid JSON.
            JSONArray guildIdsJsonArray = jsonObject.optJSONArray("guildIds");
            if (guildIdsJsonArray != null) {
                guildIds = new int[guildIdsJsonArray.length()];
                for (int i = 0; i < guildIds.length; i++) {
                    guildIds[i] = guildIdsJsonArray.getInt(i);
                }
            } else {
                guildIds = null;
            }

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            try {
                // Rejecting an empty list here keeps the path from ending up as
                // "/multiple//plate_type".
                ParamValidator.checkIntArrayNotEmpty(guildIds);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(platformDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return dbgSessionId;
            }

            // The ids are joined with commas into a single path segment. For example, [3, 7, 12]
            // gives "/v1/straw/guild/multiple/3,7,12/plate_type".
            String urlParams = ResponseDecoder.join(guildIds, ",");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild/multiple/" + urlParams + "/plate_type";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(platformDelegate));

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    public static int sakashoStrawGuildMinaraiGetPlateType(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // This reads "guildId". For example, 42 gives "/v1/straw/guild/42/plate_type".
            int guildId = jsonObject.getInt("guildId");

            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            /* URL parameters */
            StringBuilder sbTemp;
            sbTemp = new StringBuilder();
            sbTemp.append("/");
            sbTemp.append(guildId);
            final String urlParams = sbTemp.toString();

            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/straw/guild" + urlParams + "/plate_type";
            request.httpMethod = 0;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * Like the leave call, this ignores requestParams and has no catch, so it always sends the
     * request.
     */
    public static int sakashoStrawGuildMinaraiGetGuildRecommend(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/straw/guild/cooperative_rank/recommend");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(platformDelegate));

        return dbgSessionId;
    }

    /*
     * Google Linkage API
     */

    /**
     * Google と連携を解除
     */
    public static int sakashoGoogleUnlinkGoogle(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // signOutFromDevice is required. If it is missing, the method fails as invalid JSON
            // and the server unlink is not sent either.
            boolean signOutFromDevice = jsonObject.getBoolean("signOutFromDevice");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            StringBuilder apiPath = new StringBuilder();
            if (signOutFromDevice) {
                // 端末側のアクセス取り消し。結果は待たない。
                GoogleSignInOptions googleSignInOption =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .build();
                // The device revoke is started but not awaited, so the server-side unlink below
                // goes out at once whatever the revoke's outcome. An exception thrown while
                // building the client is reported as invalid JSON.
                GoogleSignIn.getClient(SakashoSystem.getContext(), googleSignInOption).revokeAccess();
            }

            apiPath.append("/v1/google_linkage");

            SakashoRequest request = new SakashoRequest();
            request.apiPath = apiPath.toString();
            request.httpMethod = 3;
            request.send(new CookedResponseDelegate(platformDelegate));
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * Google Linkage のステータス取得
     */
    public static int sakashoGoogleGetGoogleLinkageStatus(int nativeDelegatePtr, String requestParams) {
        // requestParams is ignored. This only reads the linkage state from the server.
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/google_linkage");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = 0;
        request.send(new CookedResponseDelegate(platformDelegate));

        return dbgSessionId;
    }

    /**
     * Google と連携
     */
    public static int sakashoGoogleLinkWithGoogle(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            boolean isOverwritable = jsonObject.getBoolean("isOverwritable");
            PlatformDelegate platformDelegate = new PlatformDelegate(nativeDelegatePtr, dbgSessionId);

            // Sign-in starts only when checkClientId returns false. When it returns true, this
            // method sends nothing more itself. The callback and flag are set before the flow
            // starts, so the flow can read them.
            if (! GoogleLinkageApi.checkClientId(platformDelegate)) { // clientIdの正常性チェック
                GoogleLinkageApi.callback = platformDelegate;
                GoogleLinkageApi.isOverwritable = isOverwritable; // 連携の上書きが許可されているか
                // Linking goes through the sign-in flow started here, not through a request built
                // in this method. Its result comes back through the stored callback.
                GoogleLinkageApi.startGoogleSignIn("link");
            }
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * Google Auth に使うクライアントIDをセット。
     */
    public static int sakashoGoogleSetClientId(int nativeDelegatePtr, String requestParams) {
        // No session id is drawn. The return value is always 0, and an error is sent with session
        // id 0.
        try {
            JSONObject jsonObject = new JSONObject(requestParams);
            // A missing "clientId" stores null and overwrites any id set earlier.
            GoogleLinkageApi.clientId = JsonFieldReader.optStringOr(jsonObject, "clientId", null);
        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, 0), "System error: Invalid JSON");
        }

        return 0; // ok, sync run only.
    }

    /*
     * Game Center Linkage API
     */

    /**
     * Game Center Linkage のステータス取得
     */
    public static int sakashoGameCenterGetGameCenterLinkageStatus(int nativeDelegatePtr, String requestParams) {
        // This always answers UNSUPPORTED_API_CALLED with the session id, and requestParams is not
        // read.
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        // GameCenter is not supported on Android.
        ErrorDispatcher.respondErrorCode(
            new PlatformDelegate(nativeDelegatePtr, dbgSessionId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);

        return dbgSessionId;
    }

    /**
     * Game Center と連携
     */
    public static int sakashoGameCenterLinkWithGameCenter(int nativeDelegatePtr, String requestParams) {
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        try {
            // isOverwritable is still parsed, so malformed input reports invalid JSON instead of
            // unsupported. The value itself is not used.
            JSONObject jsonObject = new JSONObject(requestParams);
            boolean isOverwritable = jsonObject.getBoolean("isOverwritable");

            // GameCenter is not supported on Android.
            ErrorDispatcher.respondErrorCode(
                new PlatformDelegate(nativeDelegatePtr, dbgSessionId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);

        } catch (Exception e) {
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(requestParams);
            ErrorDispatcher.respondError(new PlatformDelegate(nativeDelegatePtr, dbgSessionId), "System error: Invalid JSON");
        }

        return dbgSessionId;
    }

    /**
     * Game Center の連携解除
     */
    public static int sakashoGameCenterUnlinkGameCenter(int nativeDelegatePtr, String requestParams) {
        // This always answers UNSUPPORTED_API_CALLED, whatever the input.
        int dbgSessionId = nativeDelegatePtr > 0 ? SakashoSystem.nextSessionId() : 0;

        // GameCenter is not supported on Android.
        ErrorDispatcher.respondErrorCode(
            new PlatformDelegate(nativeDelegatePtr, dbgSessionId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);

        return dbgSessionId;
    }
}
