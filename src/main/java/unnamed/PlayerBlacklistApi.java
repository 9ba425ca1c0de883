/*
 * Wraps the player blacklist endpoints: a paged list, a single entry, a blacklisted check, and
 * adding or removing many players. The reads put ids or paging into the path and send no body. Add
 * and remove both go through sendBlacklistRequest, which validates the ids and sends
 * {"player_ids": [...]}; the two differ only in path and httpMethod.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerBlacklistApi {
	private static final String TAG = PlayerBlacklistApi.class.getSimpleName();
	
	private PlayerBlacklistApi() {
	}

	public static void getBlacklist(int page, int ipp, ResponseCallback callback) {
		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_blacklist");
		// page and ipp are put into the query as given; zero or negative values are not rejected
		// here.
		requestPathBuilder.append("?page=").append(page);
		requestPathBuilder.append("&ipp=").append(ipp);
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		sRequest.send(new CookedResponseDelegate(callback));
	}
	
	public static void getBlacklistEntry(int playerId, ResponseCallback callback) {
		String apiPath = "/v1/player_blacklist/" + playerId;
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = apiPath;
		sRequest.send(new CookedResponseDelegate(callback));
	}
	
	public static void checkBlacklisted(int playerId, ResponseCallback callback) {
		// The id sits between /blacklist/ and /blacklisted, e.g. 42 gives
		// /v1/player_blacklist/blacklist/42/blacklisted.
		String apiPath = "/v1/player_blacklist/blacklist/" + playerId + "/blacklisted";
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = apiPath;
		sRequest.send(new CookedResponseDelegate(callback));
	}

	public static void addPlayersToBlacklist(int[] playerIds, ResponseCallback callback) {
		sendBlacklistRequest(playerIds, "/v1/player_blacklist", 1, callback);
	}
	
	public static void removePlayersFromBlacklist(int[] playerIds, ResponseCallback callback) {
		sendBlacklistRequest(playerIds, "/v1/player_blacklist/remove", 2, callback);
	}
	
	/**
	 * Ids must pass the non-empty check and number at most 1000; 1001 ids report the same
	 * ILLEGAL_ARGUMENT as an empty list. Duplicates are sent as given.
	 */
	private static void sendBlacklistRequest(int[] playerIds, String apiPath, int httpMethod, ResponseCallback callback) {
		try {
			ParamValidator.checkIntArrayNotEmpty(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		
		if (playerIds.length > 1000) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		
		JSONArray playerIdArray = new JSONArray();
		for (int playerId : playerIds) {
			playerIdArray.put(playerId);
		}
		
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("player_ids", playerIdArray);
		} catch (JSONException e) {
			// A failure building the body maps to INTERNAL_CLIENT_ERROR rather than to a message
			// string.
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
			return;
		}

		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = apiPath;
		sRequest.requestBody = new CookedRequestBody(requestBody.toString());
		sRequest.httpMethod = httpMethod;
		sRequest.send(new CookedResponseDelegate(callback));
	}
}
