package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ArrayChecks;
import unnamed.LoginBonusApi;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;

class PlatformBridge {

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

            // The method name says it increments, yet the call made is getLoginBonuses. The list
            // handling rests entirely with LoginBonusApi.
            LoginBonusApi.getLoginBonuses(ids, platformDelegate);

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

}
