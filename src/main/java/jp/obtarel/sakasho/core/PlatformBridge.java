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

/**
 * 供原生层调用的桥接类。
 *
 * 各 API 方法接收回调 id 和 JSON 参数字符串，返回本次调用的 token（id 不大于 0 时为 0）。
 */
class PlatformBridge {

    private static final String TAG = "PlatformBridge";
    private PlatformBridge() { }

    /**
     * Returns the shared client state object from SakashoRequest, not a new request.
     */
    public static Object createSakashoRequest() {
        return SakashoRequest.getClientState();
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
            RecoveryRunner.currencyPurchase2(productId, quantity, currencyId, new PlatformDelegate(id, token));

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
                urlBuilder.append('/').append("inventories/").append(ResponseDecoder.encode(deletePlayerInventoryIds, ","));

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

}
