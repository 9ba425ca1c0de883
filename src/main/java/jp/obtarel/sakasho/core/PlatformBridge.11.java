package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ApiErrorCode;
import unnamed.ParamValidator;
import unnamed.ResponseDecoder;
import unnamed.ErrorDispatcher;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;

class PlatformBridge
{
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

}
