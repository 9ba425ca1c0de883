package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ApiErrorCode;
import unnamed.ErrorDispatcher;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.PaymentManager2;
import unnamed.GuildRankingApi;
import unnamed.GvgBattleApi;
import unnamed.PushNotificationApi;
import unnamed.ResponseDecoder;
import unnamed.UrlEncoder;

/**
 * Static entry points that turn a JSON argument string into one platform call, each tagged with a
 * serial the caller uses to match the asynchronous reply.
 */
class PlatformBridge {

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
                ParamValidator.checkStringArray(jsonCategoryUniqueKeys);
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
            PaymentManager2.verifyPurchase(jsonCursor, delegate);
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
        PaymentManager2.recoverPurchases(delegate);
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
            // A missing "sku" reaches executePurchase2 as null without any check here.
            PaymentManager2.executePurchase2(jsonSku, delegate);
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
            PaymentManager2.fetchPaymentHistories(jsonYear, jsonMonth, delegate);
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
            PaymentManager2.fetchPurchasedCount(jsonPlatformProductUniqueKey, delegate);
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
     * The string argument is ignored, and the statuses are obtained through fetchInventory.
     */
    public static int sakashoPlatformPaymentGetSubscriptionStatuses(int playerId, String unnamed) {
        int serial = 0;
        if (playerId > 0){
            serial = SakashoSystem.nextSerial();
        }
        PlatformDelegate delegate = new PlatformDelegate(playerId, serial);
        PaymentManager2.fetchInventory(delegate);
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
                ParamValidator.checkString(jsonFcmToken);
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
                ParamValidator.checkString(jsonFcmToken);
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
                ParamValidator.checkString(forGuild);
                ParamValidator.checkString(sortBy);
                ParamValidator.checkString(sortOrder);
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
                ParamValidator.checkString(jsonGuildRankingUniqueKey);
                // The id array is checked as well as the key, so an absent array is caught before
                // join is called on it.
                ParamValidator.checkIntArray(jsonGuildIds);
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
                ParamValidator.checkString(jsonGuildRankingUniqueKey);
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
                ParamValidator.checkString(jsonGuildRankingUniqueKey);
                ParamValidator.checkIntArray(jsonPlayerIds);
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
                ParamValidator.checkString(jsonGuildRankingUniqueKey);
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
                ParamValidator.checkString(jsonEventUniqueKey);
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
                ParamValidator.checkString(jsonEventUniqueKey);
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
                ParamValidator.checkString(jsonBossUniqueKey);
                ParamValidator.checkString(jsonEventUniqueKey);
                // bossData is checked along with the two keys because it goes into the request
                // body and must not be missing.
                ParamValidator.checkString(jsonBossData);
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
}
