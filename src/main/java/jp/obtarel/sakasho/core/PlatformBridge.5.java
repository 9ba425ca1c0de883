package jp.obtarel.sakasho.core;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.AchievementApi;
import unnamed.ItemSetApi;
import unnamed.LotItemApi;
import unnamed.PlayerTokenApi;
import unnamed.SakashoApi;
import unnamed.OpinionApi;
import unnamed.BbsApi;
import unnamed.JsonFieldReader;
import unnamed.ErrorDispatcher;

/**
 * Each method parses one JSON argument object, forwards the values to an API call, and returns the
 * request id. The caller can match later results to the call through that id.
 */
class PlatformBridge {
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
}
