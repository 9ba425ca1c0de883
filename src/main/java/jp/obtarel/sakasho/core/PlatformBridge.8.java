package jp.obtarel.sakasho.core;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.RaidBossApi;
import unnamed.LineLinkage;
import unnamed.TwitterLinkage;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;
import unnamed.SakashoAdApi;

/**
 * @class PlatformBridge
 * プラットフォーム(ネイティブ)ブリッジ。
 * 外部からのコールを受け付ける。
 */
class PlatformBridge {
	
	// Raidboss
	public static int sakashoRaidbossGetRaidboss(int delegateKey, String jsonString) {

		// A message id is issued only for a positive delegate key; otherwise 0 is returned and
		// still used to build the delegate, so callers without a key get no id to match a reply
		// against.
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int entityId;
		int playerCount;
		String[] namespaces = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			// getInt throws when entityId or playerCount is missing or not a number, which ends in
			// the generic "Invalid JSON" error below rather than an argument error.
			entityId = json.getInt("entityId");
			playerCount = json.getInt("playerCount");
			
			// namespaces is optional in the JSON; when it is absent the array stays null and the
			// validator below decides whether that is accepted.
			JSONArray namespacesArray = json.optJSONArray("namespaces");
			if (namespacesArray != null) {
				namespaces = new String[namespacesArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = namespacesArray.getString(i);
				}
			}

			// The delegate is built before validation so that argument errors go back through the
			// same key and message id as a normal reply.
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);


			// nullチェック
			try {
				ParamValidator.checkStringArrayNotNull(namespaces);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				// On a validation failure the error is reported and no request is sent.
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/raidboss");
			uriBuilder.append("/" + entityId);

			// A negative playerCount leaves player_count out of the query. For entityId 5 and
			// playerCount 3 the path starts "/v1/raidboss/5?player_count=3"; with playerCount -1
			// it is just "/v1/raidboss/5".
			if (playerCount >= 0) {
				uriBuilder.append("?player_count=");
				uriBuilder.append(playerCount);
			}
			// The separator must follow the branch above: "&" when player_count already opened the
			// query, "?" when it did not, so the result is always one well-formed query string.
			uriBuilder.append(playerCount >= 0 ? "&namespaces=" : "?namespaces=").append(UrlEncoder.joinUrlEncoded(namespaces, ","));
 
			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Reads the help parameters and hands them all to RaidBossApi, which builds and sends the
	 * request itself; this bridge only parses and reports parse failures.
	 */
	public static int sakashoRaidbossRequestRaidbossHelp(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int entityId;
		int friendPlayerCount;
		int otherPlayerCount;
		String[] namespaces = null;
		String searchKey;
		int searchNumberFrom;
		int searchNumberTo;

		try {
			JSONObject json = new JSONObject(jsonString);
			entityId = json.getInt("entityId");
			friendPlayerCount = json.getInt("friendPlayerCount");
			otherPlayerCount = json.getInt("otherPlayerCount");
			
			JSONArray namespacesArray = json.optJSONArray("namespaces");
			if (namespacesArray != null) {
				namespaces = new String[namespacesArray.length()];
				for (int i = 0; i < namespaces.length; i++) {
					namespaces[i] = namespacesArray.getString(i);
				}
			}
			
			// searchKey may be absent and is passed on as null, while searchNumberFrom and
			// searchNumberTo are required and throw when missing.
			searchKey = JsonFieldReader.optStringOr(json, "searchKey", null);
			searchNumberFrom = json.getInt("searchNumberFrom");
			searchNumberTo = json.getInt("searchNumberTo");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			RaidBossApi.postHelpEntity(entityId, friendPlayerCount, otherPlayerCount, namespaces, searchKey, searchNumberFrom, searchNumberTo, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}
	
	/**
	 * Fetches several raid bosses in one request; the ids go into the path, not the query.
	 */
	public static int sakashoRaidbossGetRaidbosses(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] entityIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			// An absent entityIds field leaves the array null, and the check below rejects both
			// null and an empty array before any path is built.
			JSONArray entityIdsJson = json.optJSONArray("entityIds");
			if (entityIdsJson != null) {
				entityIds = new int[entityIdsJson.length()];
				for (int i = 0; i < entityIds.length; i++) {
					entityIds[i] = entityIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(entityIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// The ids are joined with commas, so the path has the form
			// "/v1/raidboss/multiple/<id>,<id>,...". Duplicate ids are passed through unchanged.
			String idsStr = ResponseDecoder.join(entityIds, ",");
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/raidboss/multiple/" + idsStr;
			request.httpMethod = 0;
			
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}
		
		return messageId;
	}
	
	/**
	 * Joins the given raid boss entity; only entityId is read from the JSON.
	 */
	public static int sakashoRaidbossJoinRaidboss(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int entityId;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			entityId = json.getInt("entityId");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			String idStr = "/" + entityId;
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/raidboss/entity/join" + idStr;
			request.httpMethod = 1;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}
		
		return messageId;		
	}
	
	// StepUpLot
	public static int sakashoStepUpLotGetStepUpLotRecords(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append("/v1/step_up_lot");
 
		SakashoRequest request = new SakashoRequest();
		request.apiPath = uriBuilder.toString();
		request.httpMethod = 0;
		request.send(new CookedResponseDelegate(delegate));

		return messageId;
	}
	
	/**
	 * Both display digits must lie in 0 to 8 inclusive, and key must be non-empty; either failure
	 * is answered with ILLEGAL_ARGUMENT and nothing is sent.
	 */
	public static int sakashoStepUpLotGetStepUpLotDetail(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		String key = null;
		int itemProbabilityDisplayDigit;
		int groupKeyProbabilityDisplayDigit;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			key = JsonFieldReader.optStringOr(json, "key", null);
			itemProbabilityDisplayDigit = json.getInt("itemProbabilityDisplayDigit");
			groupKeyProbabilityDisplayDigit = json.getInt("groupKeyProbabilityDisplayDigit");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(key);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// 有効範囲チェック
			if (itemProbabilityDisplayDigit < 0 || itemProbabilityDisplayDigit > 8 || groupKeyProbabilityDisplayDigit < 0 || groupKeyProbabilityDisplayDigit > 8)
			{
				// error response
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			// The key is URL-encoded because it is placed in the path as a segment of its own.
			String keyStr = "/" + UrlEncoder.urlEncode(key);
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v3/step_up_lot" + keyStr + "/detail?item_probability_display_digit=" + itemProbabilityDisplayDigit + "&group_key_probability_display_digit=" + groupKeyProbabilityDisplayDigit;
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}
	
	/**
	 * Purchase needs both key and hash as non-empty strings; each is URL-encoded into its own path
	 * segment after "/v1/step_up_lot".
	 */
	public static int sakashoStepUpLotPurchase(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		String key = null;
		String hash = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			key = JsonFieldReader.optStringOr(json, "key", null);
			hash = JsonFieldReader.optStringOr(json, "hash", null);

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(key);
				// key is checked first, so when both are empty the single error comes from key;
				// either way one ILLEGAL_ARGUMENT is reported.
				ParamValidator.checkStringNotEmpty(hash);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}
			
			String keyStr = "/" + UrlEncoder.urlEncode(key);
			String hashStr = "/" + UrlEncoder.urlEncode(hash);
			
			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/step_up_lot" + keyStr + hashStr;
			request.httpMethod = 2;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}	
	
	// Ad
	public static int sakashoAdSendLaunchEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A missing payloadJson is passed on as null rather than treated as an error.
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEvent(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
 
	public static int sakashoAdSendResumeEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendResumeEvent(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendAnalyticsEvent(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String eventId = JsonFieldReader.optStringOr(json, "eventId", null);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendAnalyticsEvent(eventId, payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoAdSetLaunchURL(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String url = JsonFieldReader.optStringOr(json, "url", null);
			SakashoAdApi.setLaunchUrl(url);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendLaunchEventWithoutBrowserTracking(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEventWithoutBrowserTracking(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}
	
	public static int sakashoAdSendLaunchEventWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendLaunchEventWithFox(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	/**
	 * No JSON is read; the delegate is handed to getDuid, which delivers the result.
	 */
	public static int sakashoAdGetDUID(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		SakashoAdApi.getDuid(delegate);

		return messageId;
	}
	
	public static int sakashoAdSetLaunchURLWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String url = JsonFieldReader.optStringOr(json, "url", null);
			SakashoAdApi.setLaunchUrlWithFox(url);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	public static int sakashoAdSendResumeEventWithFOX(int delegateKey, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String payloadJson = JsonFieldReader.optStringOr(json, "payloadJson", null);
			SakashoAdApi.sendResumeEventWithFox(payloadJson);
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, 0);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
		}
		return 0;
	}

	// TwitterLinkage
	public static int sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth(int delegateKey, String jsonString) {
		TwitterLinkage.finishCreatePlayerWithTwitter();
		return 0;
	}

	public static int sakashoTwitterCallLinkWithTwitterAfterOAuth(int delegateKey, String jsonString) {
		TwitterLinkage.finishLinkWithTwitter();
		return 0;
	}

	public static int sakashoTwitterGetTwitterLinkageStatus(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		TwitterLinkage.getTwitterLinkage(delegate);

		return messageId;
	}
	
	public static int sakashoTwitterLinkWithTwitter(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		try {
			JSONObject json = new JSONObject(jsonString);
			// getBoolean throws when isOverwritable is missing, so this field is required and its
			// absence is reported as invalid JSON.
			boolean isOverwritable = json.getBoolean("isOverwritable");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			TwitterLinkage.startLinkWithTwitter(isOverwritable, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	public static int sakashoTwitterUnlinkTwitter(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		TwitterLinkage.unlinkTwitter(delegate);

		return messageId;
	}
	
	public static int sakashoTwitterClearCallback(int delegateKey, String jsonString) {
		TwitterLinkage.clearCallback();
		return 0;
	}

	// LineLinkage
	public static int sakashoLineCallCreatePlayerFromLineAfterOAuth(int delegateKey, String jsonString) {
		LineLinkage.createPlayerAfterOAuth();
		return 0;
	}

	public static int sakashoLineCallLinkWithLineAfterOAuth(int delegateKey, String jsonString) {
		LineLinkage.linkLineAfterOAuth();
		return 0;
	}

	public static int sakashoLineGetLineLinkageStatus(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		LineLinkage.fetchLineLinkageStatus(delegate);

		return messageId;
	}

	public static int sakashoLineLinkWithLine(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		// Same contract as the Twitter link call: isOverwritable is required, and its value is
		// passed to the linkage together with the delegate.
		boolean isOverwritable;
		try {
			JSONObject json = new JSONObject(jsonString);
			isOverwritable = json.getBoolean("isOverwritable");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			LineLinkage.startLinkage(isOverwritable, delegate);

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	public static int sakashoLineUnlinkLine(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
		LineLinkage.unlinkLine(delegate);

		return messageId;
	}

	public static int sakashoLineClearCallback(int delegateKey, String jsonString) {
		LineLinkage.clearCallback();
		return 0;
	}

	// SharedResource
	public static int sakashoSharedResourceCreateResource(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int type;
		String resourceValue = null;
		int effectiveSeconds;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			type = json.getInt("type");
			resourceValue = JsonFieldReader.optStringOr(json, "resourceValue", null);
			effectiveSeconds = json.getInt("effectiveSeconds");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");
			
			// Building the body has its own catch so a failure here reports "Can't make JSON."
			// instead of the input-parse message of the outer handler.
			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put("type", type);
				requestJson.put("resource_value", resourceValue);
				requestJson.put("effective_seconds", effectiveSeconds);
			} catch (JSONException e) {
				ErrorDispatcher.respondError(delegate, "Can't make JSON.");
				return messageId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 1;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Posts one message to the resource named in the path,
	 * "/v1/shared_resources/<resourceId>/messages"; an empty messageValue is rejected before the
	 * body is built.
	 */
	public static int sakashoSharedResourceSendMessage(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int resourceId;
		String messageValue = null;
		
		try {
			JSONObject json = new JSONObject(jsonString);
			resourceId = json.getInt("resourceId");
			messageValue = JsonFieldReader.optStringOr(json, "messageValue", null);

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			// nullまたは空文字チェック
			try {
				ParamValidator.checkStringNotEmpty(messageValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");
			
			uriBuilder.append("/" + resourceId);
			uriBuilder.append("/messages");

			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put("message_value", messageValue);
			} catch (JSONException e) {
				ErrorDispatcher.respondError(delegate, "Can't make JSON.");
				return messageId;
			}

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 1;
			request.requestBody = new CookedRequestBody(requestJson.toString());
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * All four numbers are required and sent as given, without range checks. For resourceId 7,
	 * searchOrder 0, page 1 and ipp 20 the path is
	 * "/v1/shared_resources/7/messages?search_order=0&page=1&ipp=20".
	 */
	public static int sakashoSharedResourceGetMessages(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int resourceId;
		int searchOrder;
		int page;
		int ipp;

		try {
			JSONObject json = new JSONObject(jsonString);
			resourceId = json.getInt("resourceId");
 
			searchOrder = json.getInt("searchOrder");
			page = json.getInt("page");
			ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources");

			uriBuilder.append("/" + resourceId);
			uriBuilder.append("/messages");
			uriBuilder.append("?search_order=" + searchOrder);
			uriBuilder.append("&page=" + page);
			uriBuilder.append("&ipp=" + ipp);

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Searches resources by type and value; resourceValue must be non-empty, and the other numeric
	 * fields are required and put into the query as given.
	 */
	public static int sakashoSharedResourceSearchResources(int delegateKey, String jsonString) {

		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}
		
		int type;
		String resourceValue = null;
		int searchOp;
		int searchOrder;
		int page;
		int ipp;

		try {
			JSONObject json = new JSONObject(jsonString);

			type = json.getInt("type");
			resourceValue = JsonFieldReader.optStringOr(json, "resourceValue", null);
			searchOp = json.getInt("searchOp");
			searchOrder = json.getInt("searchOrder");
			page = json.getInt("page");
			ipp = json.getInt("ipp");

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			
			try {
				ParamValidator.checkStringNotEmpty(resourceValue);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}

			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("/v1/shared_resources/search");
			uriBuilder.append("?type=" + type);
			// resourceValue is appended to the query exactly as received.
			uriBuilder.append("&resource_value=" + resourceValue);
			uriBuilder.append("&search_op=" + searchOp);
			uriBuilder.append("&search_order=" + searchOrder);
			uriBuilder.append("&page=" + page);
			uriBuilder.append("&ipp=" + ipp);

			SakashoRequest request = new SakashoRequest();
			request.apiPath = uriBuilder.toString();
			request.httpMethod = 0;
			request.send(new CookedResponseDelegate(delegate));
			
		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();
			
			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Reads many resources by id in one request, with ids comma-joined in the path; a missing or
	 * empty resourceIds array is rejected first.
	 */
	public static int sakashoSharedResourceGetResourcesByIds(int delegateKey, String jsonString) {
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] resourceIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			JSONArray resourceIdsJson = json.optJSONArray("resourceIds");
			if (resourceIdsJson != null) {
				resourceIds = new int[resourceIdsJson.length()];
				for (int i = 0; i < resourceIds.length; i++) {
					resourceIds[i] = resourceIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(resourceIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}	

			String idsStr = ResponseDecoder.join(resourceIds, ",");

			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/shared_resources/" + idsStr;
			request.httpMethod = 0;

			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}

	/**
	 * Same pattern as the id lookup, but keyed by player ids under
	 * "/v1/shared_resources/player_ids/".
	 */
	public static int sakashoSharedResourceGetResourcesByPlayerIds(int delegateKey, String jsonString) {
		
		int messageId = 0;
		if (delegateKey > 0) {
			messageId = SakashoSystem.issueMessageId();
		}

		int[] playerIds = null;

		try {
			JSONObject json = new JSONObject(jsonString);
			
			JSONArray playerIdsJson = json.optJSONArray("playerIds");
			if (playerIdsJson != null) {
				playerIds = new int[playerIdsJson.length()];
				for (int i = 0; i < playerIds.length; i++) {
					playerIds[i] = playerIdsJson.getInt(i);
				}
			}

			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);

			// null/長さがゼロチェック
			try {
				ParamValidator.checkIntArrayNotEmpty(playerIds);
			} catch (IllegalArgumentException e) {
				ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
				return messageId;
			}	

			String idsStr = ResponseDecoder.join(playerIds, ",");

			SakashoRequest request = new SakashoRequest();
			request.apiPath = "/v1/shared_resources/player_ids/" + idsStr;
			request.httpMethod = 0;

			request.send(new CookedResponseDelegate(delegate));

		} catch (Exception e) {
			SakashoSystem.debugLogEnabled();

			new StringBuilder("System error. Invalid JSON: ").append(jsonString);
			PlatformDelegate delegate = new PlatformDelegate(delegateKey, messageId);
			ErrorDispatcher.respondError(delegate, "System error: Invalid JSON");
			return messageId;
		}

		return messageId;
	}
	
}
