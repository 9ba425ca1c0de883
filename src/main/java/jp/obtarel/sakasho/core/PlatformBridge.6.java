package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PlayerBlacklistApi;
import unnamed.PlayerCounterApi;
import unnamed.TargetCounter;
import unnamed.CounterUpdate;
import unnamed.MasterGroupApi;
import unnamed.GuildMemberOrderApi;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ApiErrorCode;

/**
 * Static entry points that turn a JSON request string into an API call. Each returns a request id
 * and reports its result, or any parse failure, through a PlatformDelegate built from the caller's
 * cbClass and that id.
 */
class PlatformBridge {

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
            PlayerCounterApi.getPlayerCounterMasters(JsonFieldReader.getNullableInt(req, "label"),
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
            PlayerCounterApi.getPlayerCounters(label, playerIds, new PlatformDelegate(cbClass, requestId));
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
            PlayerCounterApi.updatePlayerCounter(label,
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
            PlayerCounterApi.getPlayersCounters(criteria, new PlatformDelegate(cbClass, requestId));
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
                    a.masterName = JsonFieldReader.optStringOr(j, "playerCounterMasterName", null);
                    a.countDelta = j.getInt("countDelta");
                    arrangements[i] = a;
                }
            }
            PlayerCounterApi.updatePlayerCounters(arrangements, new PlatformDelegate(cbClass, requestId));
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
        MasterGroupApi.getMasterGroups(new PlatformDelegate(cbClass, requestId));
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
            MasterGroupApi.getMasterGroupRecords(masterNames, new PlatformDelegate(cbClass, requestId));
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
            PlayerBlacklistApi.isBlacklisted(json.getInt("playerId"), new PlatformDelegate(cbClass, requestId));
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
            PlayerBlacklistApi.isOnBlacklistOf(json.getInt("playerId"), new PlatformDelegate(cbClass, requestId));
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
            PlayerBlacklistApi.addToBlacklist(playerIds, new PlatformDelegate(cbClass, requestId));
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
            PlayerBlacklistApi.removeFromBlacklist(playerIds, new PlatformDelegate(cbClass, requestId));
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
            request.path = "/v1/guild" + idPath;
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
            request.path = "/v1/guild/request" + idPath;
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
        request.path = builder.toString();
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
            // A validation failure is reported with INVALID_ARGUMENT instead of the generic text.
            // The early return skips building and sending the request, and still hands back the
            // id.
            try {
                ParamValidator.checkStringNotEmpty(name);
                ParamValidator.checkStringNotEmpty(description);
            } catch (IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_ARGUMENT, null);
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
            request.path = builder.toString();
            request.httpMethod = 1;
            // The body is sent as the serialized JSON string. For name "A", description "B",
            // policy 1 and auto accept true, that is an object with name, description, policy_id
            // and auto_accept, in whatever key order JSONObject produces.
            request.body = new CookedRequestBody(body.toString());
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
        request.path = builder.toString();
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
        request.path = builder.toString();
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
        request.path = builder.toString();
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
            request.path = "/v1/guild" + idPath + "/members";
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
            request.path = builder.toString();
            request.httpMethod = 1;
            request.body = new CookedRequestBody(body.toString());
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
        request.path = builder.toString();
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
            request.path = builder.toString();
            request.httpMethod = 1;
            request.body = new CookedRequestBody(body.toString());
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
            request.path = "/v1/guild/request" + idPath + "/acceptance";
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
            request.path = "/v1/guild/request" + idPath + "/rejection";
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
            request.path = "/v1/guild/member" + idPath;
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
                ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_ARGUMENT, null);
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
            request.path = builder.toString();
            request.httpMethod = 2;
            request.body = new CookedRequestBody(body.toString());
            request.send(new CookedResponseDelegate(delegate));
        } catch (Exception e) {
            SakashoSystem.isLogEnabled();
            new StringBuilder("System error. Invalid JSON: ").append(reqJson);

            ErrorDispatcher.respondError(new PlatformDelegate(cbClass, requestId), "System error: Invalid JSON");
        }
        return requestId;
    }
}
