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
import unnamed.FacebookLinkage;
import unnamed.JsonFieldReader;
import unnamed.MultiplayApi;
import unnamed.ParamValidator;
import unnamed.SharedResourceApi;
import unnamed.UrlEncoder;

/**
 * Static entry points taking a caller id and a JSON argument string. Each returns a callback id
 * that the caller uses to match the later asynchronous reply. A reply, success or error, always
 * goes to a PlatformDelegate built from the same id and callback id pair.
 */
class PlatformBridge {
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

        FacebookLinkage.linkFacebookWithBrowser(delegate);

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

        FacebookLinkage.getFacebookLinkage(delegate);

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
            final String transactionId = JsonFieldReader.optStringOr(tmp1, "transactionId", null);
            final String receipt = JsonFieldReader.optStringOr(tmp1, "receipt", null);
            final int price = tmp1.getInt("price");
            final String currencyCode = JsonFieldReader.optStringOr(tmp1, "currencyCode", null);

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
            final String platformProductId = JsonFieldReader.optStringOr(tmp1, "platformProductId", null);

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
            final String currencyCode = JsonFieldReader.optStringOr(tmp1, "currencyCode", null);

            ErrorDispatcher.respondErrorCode(new PlatformDelegate(id, callbackId), ApiErrorCode.UNSUPPORTED_API_CALLED, null);
        } catch (Exception e) {
            SakashoSystem.isDebugMode();
            new StringBuilder("System error. Invalid JSON: ").append(json);
            ErrorDispatcher.respondError(new PlatformDelegate(id, callbackId), "System error: Invalid JSON");
        }
        return callbackId;
    }

}
