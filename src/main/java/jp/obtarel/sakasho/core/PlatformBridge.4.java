package jp.obtarel.sakasho.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AchievementApi;
import unnamed.AchievementsApi;
import unnamed.BirthdayApi;
import unnamed.ErrorDispatcher;
import unnamed.HadoopLogApi;
import unnamed.InquiryApi;
import unnamed.JsonFieldReader;
import unnamed.LogEntry;
import unnamed.LogEvent;
import unnamed.LogSender;
import unnamed.PassphraseApi;
import unnamed.PushNotifications;
import unnamed.SakashoTokenApi;
import unnamed.TemplateApi;

/**
 * Parses JSON requests and forwards them to the platform APIs.
 */
class PlatformBridge {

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

            SakashoTokenApi.createPlayer(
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

        PushNotifications.ensureRecipientCreated(new PlatformDelegate(vmId, sessionId));
        return sessionId;
    }

    /**
     * No session id is drawn even when vmId is positive. The delegate always carries session 0,
     * and 0 is returned.
     */
    public static int sakashoPushNotificationAcceptPushNotifications(int vmId, String reqJson) {
        PushNotifications.ensureSegmentCreated(new PlatformDelegate(vmId, 0));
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
            String deviceToken = JsonFieldReader.optStringOr(jsonObj, "deviceToken", null);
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

            PushNotifications.createNotificationChannel2(channelId, name, importance);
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

}
