package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.RaidBossApi;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;

/**
 * プラットフォーム機能の呼び出しを管理するクラスです。
 */
/*package*/ class PlatformBridge {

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
		req.path = path;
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
		req.path = path;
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
			req.path = path;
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
		req.path = path;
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
		req.path = path;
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
			req.path = path;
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
			req.path = "/v1/guild/requests?page=" + page + "&ipp=" + ipp + "&sort_order=" + sort_order;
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
			req.path = pathBuilder.toString();
			req.httpMethod = 2;
			req.body = new CookedRequestBody(jsonObject.toString());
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
			req.path = "/v1/guild" + guild_path + "/data/" + names_str;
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
			req.path = pathBuilder.toString();
			req.httpMethod = 2;
			req.body = new CookedRequestBody(jsonObject.toString());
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
			req.path = "/v1/guild" + guild_path + "/member_data" + name_path;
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
			req.path = path;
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
			req.path = path;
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
			req.path = "/v1/guild/join" + guild_path;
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
			req.path = pathBuilder.toString();
			req.httpMethod = 2;
			req.body = new CookedRequestBody(jsonInput.toString());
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
			req.path = pathBuilder.toString();
			req.httpMethod = 1;
			req.body = new CookedRequestBody(jsonInput.toString());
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
		req.path = path;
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
		req.path = path;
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

}
