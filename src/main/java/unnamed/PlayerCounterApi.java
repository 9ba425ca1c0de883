/*
 * Builds player counter requests. Reads of masters use query strings on the masters path, while
 * updates and the multi-player read send JSON bodies with httpMethod 2. Each method checks its
 * arguments with ParamValidator first and reports ILLEGAL_ARGUMENT without sending, and a
 * JSONException while building a body reports "System error". Multi-item bodies keep the input
 * order of the arrays.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerCounterApi {
	private static final String TAG = PlayerCounterApi.class.getSimpleName();
	
	private PlayerCounterApi() {
	}

	public static void getMasterCountersForPlayers(String playerCounterMasterName, int[] playerIds, ResponseCallback callback) {
		try {
			ParamValidator.checkStringNotEmpty(playerCounterMasterName);
			ParamValidator.checkIntArrayNotEmpty(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		// Example: master name hp and ids {5, 8} give /v1/player_counter/masters/hp?player_ids=
		// followed by the ids joined by ResponseDecoder.join with ','.
		String ids = ResponseDecoder.join(playerIds, ",");
		
		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_counter");
		requestPathBuilder.append("/masters/");
		// The master name is inserted as given, without URL encoding.
		requestPathBuilder.append(playerCounterMasterName);
		requestPathBuilder.append("?player_ids=").append(ids);
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		sRequest.send(new CookedResponseDelegate(callback));
	}
	
	public static void getMasters(Integer label, int page, int ipp, ResponseCallback callback) {
		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_counter");
		requestPathBuilder.append("/masters");
		requestPathBuilder.append("?page=").append(page);
		requestPathBuilder.append("&ipp=").append(ipp);
		// A null label leaves it out of the query, while page and ipp are always sent as given.
		if (label != null) {
			requestPathBuilder.append("&label=").append(label);
		}
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		sRequest.send(new CookedResponseDelegate(callback));
	}
	
	public static void updateMasterCounter(String playerCounterMasterName, int playerId, int countDelta, ResponseCallback callback) {
		try {
			// Only the master name is checked; playerId and countDelta go into the body as given,
			// so a negative delta is sent unchanged.
			ParamValidator.checkStringNotEmpty(playerCounterMasterName);
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_counter");
		requestPathBuilder.append("/masters/");
		requestPathBuilder.append(playerCounterMasterName);
		
		JSONObject requestJsonObj = new JSONObject();
		try {
			requestJsonObj.put("player_id", playerId);
			requestJsonObj.put("count_delta", countDelta);
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "System error");
			return;
		}		
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		// The update goes to the same masters/{name} path as the read and is told apart by
		// httpMethod 2 and the body.
		sRequest.httpMethod = 2;
		sRequest.requestBody = new CookedRequestBody(requestJsonObj.toString());
		sRequest.send(new CookedResponseDelegate(callback));		
	}	
	
	public static void updateCounters(CounterUpdate[] counterUpdates, ResponseCallback callback) {
		try {
			// Only the array is checked, not the fields of its elements.
			ParamValidator.checkObjectArrayNotEmpty(counterUpdates);
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_counter");
		requestPathBuilder.append("/multi_update");
		
		JSONObject requestJsonObj = new JSONObject();
		JSONArray countersJson = new JSONArray();
		try {
			for (int i = 0; i < counterUpdates.length; i++) {
				// Each update becomes {player_id, player_counter_master_name, count_delta} under
				// counter_update_info.
				JSONObject counterJson = new JSONObject();
				
				CounterUpdate counter = counterUpdates[i];
				counterJson.put("player_id", counter.playerId);
				counterJson.put("player_counter_master_name", counter.playerCounterMasterName);
				counterJson.put("count_delta", counter.countDelta);
				
				countersJson.put(counterJson);
			}
			requestJsonObj.put("counter_update_info", countersJson);
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "System error");
			return;
		}		
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		sRequest.httpMethod = 2;
		sRequest.requestBody = new CookedRequestBody(requestJsonObj.toString());
		sRequest.send(new CookedResponseDelegate(callback));		
	}
	
	public static void getTargetCounters(TargetCounter[] targetCounters, ResponseCallback callback) {
		try {
			ParamValidator.checkObjectArrayNotEmpty(targetCounters);
			// Each TargetCounter must carry a names array that passes the check; the first failing
			// one rejects the whole call before any JSON is built.
			for (int i = 0; i < targetCounters.length; i++) {
				ParamValidator.checkStringArrayNotEmpty(targetCounters[i].playerCounterMasterNames);
			}
		} catch (IllegalArgumentException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder requestPathBuilder = new StringBuilder();
		requestPathBuilder.append("/v1/player_counter");
		requestPathBuilder.append("/multi_get");
		
		JSONObject requestJsonObj = new JSONObject();
		JSONArray targetCountersJson = new JSONArray();
		try {
			for (int i = 0; i < targetCounters.length; i++) {
				JSONObject targetCounterJson = new JSONObject();
				
				TargetCounter targetCounter = targetCounters[i];
				targetCounterJson.put("player_id", targetCounter.playerId);
				
				// Names are put into a JSON array in order, so each player entry reads {player_id,
				// player_counter_master_names}.
				JSONArray masterNamesJson = new JSONArray();
				for (int j = 0; j < targetCounter.playerCounterMasterNames.length; j++) {
					masterNamesJson.put(targetCounter.playerCounterMasterNames[j]);
				}
				targetCounterJson.put("player_counter_master_names", masterNamesJson);
				
				targetCountersJson.put(targetCounterJson);
			}
			requestJsonObj.put("target_counters", targetCountersJson);
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "System error");
			return;
		}		
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = requestPathBuilder.toString();
		// This read is sent like the updates: httpMethod 2 with the target list as a JSON body.
		sRequest.httpMethod = 2;
		sRequest.requestBody = new CookedRequestBody(requestJsonObj.toString());
		sRequest.send(new CookedResponseDelegate(callback));			
	}
}
