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
import unnamed.UrlEncoder;
import unnamed.ErrorDispatcher;
import unnamed.FacebookLinkageApi;
import unnamed.JsonFieldReader;
import unnamed.MessageQueueApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.SakashoTokenApi;

class PlatformBridge {

	/**
	 * Builds the friend-limit request by hand instead of through an API helper. The body carries
	 * the limit and the parsed player data, and "replace" picks the HTTP method code. Returns the
	 * task id at once; the result arrives later through the delegate.
	 */
	public static int sakashoFriendSetFriendsLimitAndSave(final int callId, String paramsJson) {
		// A task id is drawn only for a positive callId, so calls with callId <= 0 use no id and
		// report under 0. Every entry point below repeats this rule.
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			String[] friendIds = null;
			// A missing or non-array "names" leaves friendIds null rather than empty, and null
			// goes on to validation. A non-string element makes getString throw, which lands in
			// the outer catch.
			final JSONArray friendIdArray = params.optJSONArray("names");
			if(friendIdArray != null) {
				friendIds = new String[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getString(c);
				}
			}
			final String data = JsonFieldReader.optStringOr(params, "playerData", null);
			// The getBoolean and getInt calls throw on a missing or mistyped key. That error is
			// reported as the generic invalid-JSON failure, not as ILLEGAL_ARGUMENT.
			final boolean override = params.getBoolean("replace");
			final int limit = params.getInt("limit");

			// Built before validation, so every early error below is reported under the same
			// callId/taskId pair the caller got back.
			final PlatformDelegate delegate = new PlatformDelegate(callId, taskId);

			try {
				// Runs before the ids are joined into the path. Rejected ids never reach the URL,
				// and the caller gets ILLEGAL_ARGUMENT with no request sent.
				ParamValidator.checkStringArrayNotEmpty(friendIds);
			} catch(IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return taskId;
			}

			StringBuilder apiPathBuilder = new StringBuilder();
			// With names ["a","b"], if join puts commas between entries, the path becomes
			// "/v1/player/a,b/friends/limit?dont_delete=true". The query flag is always appended.
			apiPathBuilder.append("/v1/player/").append(ResponseDecoder.join(friendIds, ",")).append("/friends/limit")
					.append("?dont_delete=true");

			final JSONObject playerSavedData;
			try {
				// "playerData" must itself be a JSON object in string form. A parse failure gives
				// INVALID_JSON_DATA here, and any other exception from this step falls to the
				// outer catch.
				playerSavedData = new JSONObject(data);
			} catch(JSONException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_JSON_DATA, null);
				return taskId;
			}

			JSONObject requestJson = new JSONObject();
			try {
				// A put failure is reported with the library's own message instead of a fixed
				// error code.
				requestJson.put("friend_limit", limit);
				requestJson.put("player_saved_data", playerSavedData);
			} catch(JSONException e) {
				ErrorDispatcher.respondError(delegate, e.getMessage());
				return taskId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = apiPathBuilder.toString();
			// true selects method code 2 and false selects 4. The rest of the request is identical
			// either way.
			request.httpMethod = (override) ? 2 : 4;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Reads the "ids" array and hands it to MessageQueueApi.getMessageQueues. A missing array is
	 * passed as null.
	 */
	public static int sakashoMessageQueueDeleteMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] messageQueueIds = null;
			final JSONArray messageQueueIdArray = params.optJSONArray("ids");
			if(messageQueueIdArray != null) {
				messageQueueIds = new int[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					// getInt throws on a non-numeric element, and the whole call then fails as
					// invalid JSON with nothing sent.
					messageQueueIds[c] = messageQueueIdArray.getInt(c);
				}
			}

			MessageQueueApi.getMessageQueues(messageQueueIds, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Collects queue ids, friend names, save data and token, and passes them together to
	 * postPlayerMessageQueues. Any of them may be null when absent.
	 */
	public static int sakashoMessageQueueDeleteMessageQueuesAndSave(final int callId,
			String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] messageQueueIds = null;
			final JSONArray messageQueueIdArray = params.optJSONArray("ids");
			if(messageQueueIdArray != null) {
				messageQueueIds = new int[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					messageQueueIds[c] = messageQueueIdArray.getInt(c);
				}
			}

			String[] friendIds = null;
			final JSONArray friendIdArray = params.optJSONArray("names");
			if(friendIdArray != null) {
				friendIds = new String[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getString(c);
				}
			}

			// Reads "playerSaveData", while the friend-limit call reads "playerData". The key
			// names differ between calls.
			final String data = JsonFieldReader.optStringOr(params, "playerSaveData", null);
			final String toPlayerToken = JsonFieldReader.optStringOr(params, "token", null);

			MessageQueueApi.postPlayerMessageQueues(messageQueueIds, friendIds, data, toPlayerToken,
					new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Lists message queues one page at a time. "ipp" is required, and "label" is optional.
	 */
	public static int sakashoMessageQueueGetMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			// optInteger yields null when "label" is absent, which keeps the label filter out of
			// the query entirely.
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final int itemsPerPage = params.getInt("ipp");
			final PlatformDelegate delegate = new PlatformDelegate(callId, taskId);
			StringBuilder finalApiPathBuilder = new StringBuilder();

			finalApiPathBuilder.append("/v1/message_queues");
			// "ipp" is always the first parameter, so the optional label joins with "&". For
			// example, ipp 20 and label 3 give "/v1/message_queues?ipp=20&label=3", and without a
			// label the path is "/v1/message_queues?ipp=20".
			finalApiPathBuilder.append("?ipp=").append(itemsPerPage);
			if(label != null) {
				finalApiPathBuilder.append("&label=").append(label);
			}

			// No httpMethod is set here, so the request keeps the default of SakashoRequest.
			SakashoRequest request = new SakashoRequest();
			request.apiPath = finalApiPathBuilder.toString();
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Posts one message to the numeric ids in "playerIds". "serverDeleteFlag" is required, while
	 * message, label and expiry may be absent.
	 */
	public static int sakashoMessageQueueSendMessageQueues(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] friendIdsInt = null;
			final JSONArray intFriendIdArray = params.optJSONArray("playerIds");
			if(intFriendIdArray != null) {
				friendIdsInt = new int[intFriendIdArray.length()];
				for(int c=0; c < friendIdsInt.length; c++) {
					friendIdsInt[c] = intFriendIdArray.getInt(c);
				}
			}

			final String message = JsonFieldReader.optStringOr(params, "message", null);
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final String expiredAt = JsonFieldReader.optStringOr(params, "expiredAt", null);
			final boolean deleteExpiredMessageQueues = params.getBoolean("serverDeleteFlag");
			MessageQueueApi.postMessageQueue(friendIdsInt, message,
					label, expiredAt, deleteExpiredMessageQueues, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Combines sending a message with a save. Numeric player ids come from "playerIds" and string
	 * ids from "names", and both go in a single postMessageQueueToPlayers call.
	 */
	public static int sakashoMessageQueueSendMessageQueuesAndSave(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			int[] friendIds = null;
			final JSONArray friendIdArray = params.optJSONArray("playerIds");
			if(friendIdArray != null) {
				friendIds = new int[friendIdArray.length()];
				for(int c=0; c < friendIds.length; c++) {
					friendIds[c] = friendIdArray.getInt(c);
				}
			}

			final String message = JsonFieldReader.optStringOr(params, "message", null);
			final Integer label = JsonFieldReader.getNullableInt(params, "label");
			final String expiredAt = JsonFieldReader.optStringOr(params, "expiredAt", null);
			final boolean deleteExpiredMessageQueues = params.getBoolean("serverDeleteFlag");

			String[] messageQueueIds = null;
			// Elements are read as strings, unlike "playerIds" above, so the two arrays must keep
			// their separate types.
			final JSONArray messageQueueIdArray = params.optJSONArray("names");
			if(messageQueueIdArray != null) {
				messageQueueIds = new String[messageQueueIdArray.length()];
				for(int c=0; c < messageQueueIds.length; c++) {
					messageQueueIds[c] = messageQueueIdArray.getString(c);
				}
			}

			final String data = JsonFieldReader.optStringOr(params, "playerSaveData", null);
			final String toPlayerToken = JsonFieldReader.optStringOr(params, "token", null);

			MessageQueueApi.postMessageQueueToPlayers(friendIds, message, label, expiredAt,
					deleteExpiredMessageQueues, messageQueueIds, data, toPlayerToken,
					new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Takes no parameters: paramsJson is never parsed, so even malformed input starts the call.
	 */
	public static int sakashoFacebookUnlinkFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		FacebookLinkageApi.unlinkFacebook(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoFacebookGetFacebookLinkageStatus(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		FacebookLinkageApi.getFacebookLinkage(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	/**
	 * "isOverwritable" is required. A null access token is passed through to linkFacebook
	 * unchanged.
	 */
	public static int sakashoFacebookLinkWithFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String accessToken = JsonFieldReader.optStringOr(params, "accessToken", null);
			final boolean override = params.getBoolean("isOverwritable");
			FacebookLinkageApi.linkFacebook(accessToken, override, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

	/**
	 * Ignores paramsJson and always fetches the full ranking list.
	 */
	public static int sakashoRankingGetRankings(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		RankingApi.getRankings(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoRankingGetRankingRecord(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");

			RankingApi.getRanking(rankingId, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

    /**
     * All four fields are required ints. "type" is passed as the sort order and "from"/"to" as the
     * rank window, without local range checks.
     */
    public static int sakashoRankingGetRanksAroundSelf(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");
			final int sortOrder = params.getInt("type");
			final int from = params.getInt("from");
			final int to = params.getInt("to");

			RankingApi.getRankingAround(rankingId, sortOrder, from, to, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    /**
     * page and ipp go to getRankingTop as given. No bounds are checked here.
     */
    public static int sakashoRankingGetTopRanks(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);

			final int rankingId = params.getInt("id");
			final int sortOrder = params.getInt("type");
			final int page = params.getInt("page");
			final int itemsPerPage = params.getInt("ipp");

			RankingApi.getRankingTop(rankingId, sortOrder, page, itemsPerPage, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    public static int sakashoRankingUpdateRankingScore(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");
			// The score is read as a double, so both integral and fractional JSON numbers are
			// accepted.
			final double marks = params.getDouble("score");
			final String extra = JsonFieldReader.optStringOr(params, "extra", null);

			RankingApi.postScore(rankingId, marks, extra, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    public static int sakashoRankingClaimRankingRewards(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int rankingId = params.getInt("id");

			RankingApi.getRankingRewards(rankingId, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
    }

    /**
     * "keys" is optional. When it is absent, getRankingMasters receives null rather than an empty
     * array.
     */
    public static int sakashoRankingGetRankingRecordsByKeys(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    String[] keys = null;
		    final JSONArray keyArray = params.optJSONArray("keys");
		    if(keyArray != null) {
			    keys = new String[keyArray.length()];
			    for(int c=0; c < keys.length; c++) {
				    keys[c] = keyArray.getString(c);
			    }
		    }

		    RankingApi.getRankingMasters(keys, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

    /**
     * Same as the lookup above, but reads "uniqueKeys" and calls getMultiRankings.
     */
    public static int sakashoRankingGetMyRanks(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    String[] keys = null;
		    final JSONArray keyArray = params.optJSONArray("uniqueKeys");
		    if(keyArray != null) {
			    keys = new String[keyArray.length()];
			    for(int c=0; c < keys.length; c++) {
				    keys[c] = keyArray.getString(c);
			    }
		    }

		    RankingApi.getMultiRankings(keys, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

	/**
	 * Both paging fields are required ints. A missing one fails the whole call as invalid JSON.
	 */
	public static int sakashoRegularRankingGetRegularRankingCategories(int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
		try {
			final JSONObject params = new JSONObject(paramsJson);
			final int page = params.getInt("page");
			final int itemsPerPage = params.getInt("ipp");
			RegularRankingApi.getCategories(page, itemsPerPage, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}
		return taskId;
	}

    public static int sakashoRegularRankingGetRegularRankings(int callId, String paramsJson) {
        final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
        try {
            final JSONObject params = new JSONObject(paramsJson);
	        final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
	        // An int read from "sortOrderByTargetId" and passed on as the second argument.
	        final int ordinal = params.getInt("sortOrderByTargetId");
	        final int page = params.getInt("page");
	        final int itemsPerPage = params.getInt("ipp");
	        RegularRankingApi.getCategoryRanking(categoryId, ordinal, page, itemsPerPage, new PlatformDelegate(callId, taskId));
        } catch (Exception e){
            SakashoSystem.getLogTag();
            new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
            ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
        }
        return taskId;
    }

    public static int sakashoRegularRankingGetRegularRankingTopRanks(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);
		    final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
		    final String targetId = JsonFieldReader.optStringOr(params, "targetId", null);
		    final int page = params.getInt("page");
		    final int itemsPerPage = params.getInt("ipp");
		    RegularRankingApi.getCategoryRankingEntry(categoryId, targetId, page, itemsPerPage, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

    /**
     * "playerId" is optional and is passed as a null Integer when absent. "from" and "to" are
     * required.
     */
    public static int sakashoRegularRankingGetRegularRankingRanksAroundTarget(int callId, String paramsJson) {
	    final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;
	    try {
		    final JSONObject params = new JSONObject(paramsJson);

		    final String categoryId = JsonFieldReader.optStringOr(params, "categoryId", null);
		    final String targetId = JsonFieldReader.optStringOr(params, "targetId", null);
		    final int from = params.getInt("from");
		    final int to = params.getInt("to");
		    final Integer playerId = JsonFieldReader.getNullableInt(params, "playerId");
		    RegularRankingApi.getAroundRanking(categoryId, targetId, from, to, playerId, new PlatformDelegate(callId, taskId));
	    } catch (Exception e){
		    SakashoSystem.getLogTag();
		    new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
		    ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
	    }
	    return taskId;
    }

	/**
	 * These three token calls ignore paramsJson and always get a task id when callId is positive.
	 */
	public static int sakashoUserTokenCreatePlayer(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.requestPlayerToken(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerSession(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.restoreSession(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	public static int sakashoUserTokenGetPlayerStatus(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		SakashoTokenApi.getStatus(new PlatformDelegate(callId, taskId));
		return taskId;
	}

	/**
	 * Synchronous: the session is reset before returning, no task id is used and no callback is
	 * sent, so callers always get 0.
	 */
	public static int sakashoUserTokenClearDeviceLoginData(final int callId, String paramsJson) {
		SakashoTokenApi.resetSession();
		return 0;
	}

	/**
	 * Outside debug builds this returns 0 with no callback and no effect. In debug builds it
	 * applies the name and also returns 0.
	 */
	public static int sakashoUserTokenSetDeviceName(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String deviceName = JsonFieldReader.optStringOr(params, "deviceName",null);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.setDeviceName(deviceName, gameId);
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			// No task id was drawn for this call, so the error is reported under task 0.
			ErrorDispatcher.respondError(new PlatformDelegate(callId, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	/**
	 * Same gate and return value as setting the device name; only the stored value differs.
	 */
	public static int sakashoUserTokenSetUserToken(final int callId, String paramsJson) {
		if(SakashoSystem.isDebugBuild() == false) return 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String userToken = JsonFieldReader.optStringOr(params, "userToken", null);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.setUserToken(userToken, gameId);
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, 0), "System error: Invalid JSON");
		}

		return 0;
	}

	public static int sakashoUserTokenGetDeviceName(final int callId, String paramsJson) {

		// The task id is drawn before the debug gate. In release builds the caller gets a valid
		// id, but no callback ever answers it.
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		if(SakashoSystem.isDebugBuild() == false) return taskId;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.getDeviceName(gameId, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenGetUserToken(final int callId, String paramsJson) {

		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		// Same pattern as getting the device name: a release build returns an id that is never
		// completed.
		if(SakashoSystem.isDebugBuild() == false) return taskId;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String gameId = JsonFieldReader.optStringOr(params, "gameId", null);
			SakashoTokenApi.getUserToken(gameId, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	/**
	 * "keepOtherPlayerDevices" is required, and a missing access token goes through as null.
	 */
	public static int sakashoUserTokenCreatePlayerFromFacebookToken(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			final String accessToken = JsonFieldReader.optStringOr(params, "accessToken",null);
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithFacebook(accessToken, keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// "originalPlayerId" must be an int, and a null passphrase is passed through
			// unchanged.
			final int originalPlayerId = params.getInt("originalPlayerId");
			final String passphrase = JsonFieldReader.optStringOr(params, "passphrase",null);
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithPassphrase(originalPlayerId, passphrase, keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));
		} catch (Exception e) {
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromTwitter(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to loginWithStoredDevice as
			// the only argument besides the delegate.
			final boolean hasAlternativeDevice = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithStoredDevice(hasAlternativeDevice, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromLine(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to loginWithSavedAccount.
			final boolean hasAlternativeDevice = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithSavedAccount(hasAlternativeDevice, new PlatformDelegate(callId, taskId));
		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

	public static int sakashoUserTokenCreatePlayerFromFacebook(final int callId, String paramsJson) {
		final int taskId = (callId > 0) ? SakashoSystem.nextTaskId() : 0;

		try {
			final JSONObject params = new JSONObject(paramsJson);
			// Only "keepOtherPlayerDevices" is read, and it is passed to loginWithPlatform.
			final boolean keepOtherPlayerDevices = params.getBoolean("keepOtherPlayerDevices");

			SakashoTokenApi.loginWithPlatform(keepOtherPlayerDevices, new PlatformDelegate(callId, taskId));

		} catch (Exception e){
			SakashoSystem.getLogTag();
			new StringBuilder("System error. Invalid JSON: ").append(paramsJson);
			ErrorDispatcher.respondError(new PlatformDelegate(callId, taskId), "System error: Invalid JSON");
		}

		return taskId;
	}

}
