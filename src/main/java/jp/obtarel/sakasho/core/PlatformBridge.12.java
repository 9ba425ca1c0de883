package jp.obtarel.sakasho.core;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.GoogleLinkageApi;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;

/**
 * C++/Cm からの Sakasho Core APIs をサポートするブリッジクラス。
 */
class PlatformBridge {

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
                // The field named signInInProgress holds the isOverwritable value passed in.
                GoogleLinkageApi.signInInProgress = isOverwritable; // 連携の上書きが許可されているか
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
