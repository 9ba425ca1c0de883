/*
 * Builds and sends three multiplay requests. Each method validates its arguments, converts them
 * into a JSON body, then hands a new SakashoRequest to the network layer with the caller's
 * callback wrapped in a CookedResponseDelegate. Any failure before sending is reported through
 * ErrorDispatcher on that same callback, and the method returns without making a request. All
 * methods are static and build a fresh request, so nothing is shared between calls.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiplayApi
{
	public static void postRaidBossAttack(
			String entityId,
			int totalDamage,
			int attackPlayerCount,
			String raidBossEffectDataIdsJson,
			String[] namespacesForResponse,
			String[] namespacesForSave,
			String playerSavedDataJson,
			String multiplayDataJson,
			boolean replace,
			ResponseCallback delegate)
	{
		// Any empty required argument stops here with ILLEGAL_ARGUMENT; totalDamage,
		// attackPlayerCount and replace are not checked.
		try
		{
			ParamValidator.checkStringNotEmpty(entityId);
			ParamValidator.checkStringNotEmpty(raidBossEffectDataIdsJson);
			ParamValidator.checkStringArrayNotEmpty(namespacesForResponse);
			ParamValidator.checkStringArrayNotEmpty(namespacesForSave);
			ParamValidator.checkStringNotEmpty(playerSavedDataJson);
			ParamValidator.checkStringNotEmpty(multiplayDataJson);
		}
		catch (IllegalArgumentException e)
		{
			ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder path = new StringBuilder("/v1/vgr/multiplay/raidbosses");
		JSONObject postBody = new JSONObject();
		try
		{
			postBody.put("entity_id", entityId);
			postBody.put("damage", totalDamage);
			postBody.put("attack_player_count", attackPlayerCount);
			// effect_datas, player_data and multiplay_data are put as strings, not parsed, so the
			// body carries them as quoted JSON text rather than nested objects.
			postBody.put("effect_datas", raidBossEffectDataIdsJson);
			JSONArray namespacesForResponseArray = new JSONArray();
			// Copies each namespace into a JSONArray in the caller's order.
			for (int i = 0; i < namespacesForResponse.length; ++i)
			{
				namespacesForResponseArray.put(namespacesForResponse[i]);
			}
			postBody.put("namespaces_for_response", namespacesForResponseArray);
			JSONArray namespacesForSaveArray = new JSONArray();
			for (int i = 0; i < namespacesForSave.length; ++i)
			{
				namespacesForSaveArray.put(namespacesForSave[i]);
			}
			postBody.put("namespaces_for_save", namespacesForSaveArray);
			postBody.put("player_data", playerSavedDataJson);
			postBody.put("multiplay_data", multiplayDataJson);
			postBody.put("replace", replace);
		}
		catch (JSONException e)
		{
			// Body building fails only through JSONException; the callback then gets a plain
			// message rather than an ApiErrorCode.
			ErrorDispatcher.respondError(delegate, "Can't make JSON.");
			return;
		}
		
		SakashoRequest sakashoRequest = new SakashoRequest();
		sakashoRequest.apiPath = path.toString();
		// replace selects method code 2, otherwise 4; the path and body are the same either way.
		if (replace)
		{
			sakashoRequest.httpMethod = 2;
		}
		else
		{
			sakashoRequest.httpMethod = 4;
		}
		sakashoRequest.requestBody = new CookedRequestBody(postBody.toString());
		// The response reaches delegate only through the CookedResponseDelegate wrapper.
		sakashoRequest.send(new CookedResponseDelegate(delegate));
	}
	
	public static void postMultiplayData(String[] multiplayJobTagNames,
									 String playerSavedDataJson,
									 boolean replace,
									 String clientResultDataJson,
									 ResponseCallback delegate)
	{
		try
		{
			// Only the tag names are validated up front; the two JSON strings are checked by
			// parsing below.
			ParamValidator.checkStringArrayNotEmpty(multiplayJobTagNames);
		}
		catch (IllegalArgumentException e)
		{
			ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		
		StringBuilder path = new StringBuilder("/v1/vgr/multiplay");

		JSONObject playerSavedDataJsonObject = null;
		try
		{
			// Parsing means null or malformed text is reported as INVALID_JSON_DATA, and the value
			// is embedded as a nested object, so "{\"a\":1}" appears as {"a":1} in the body.
			playerSavedDataJsonObject = new JSONObject(playerSavedDataJson);
		}
		catch (JSONException | NullPointerException e)
		{
			ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_JSON_DATA, null);
			return;
		}

		JSONObject clientResultDataJsonObject = null;
		try
		{
			// Parsed after the player data, so when both strings are bad only one
			// INVALID_JSON_DATA response is sent.
			clientResultDataJsonObject = new JSONObject(clientResultDataJson);
		}
		catch (JSONException | NullPointerException e)
		{
			ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INVALID_JSON_DATA, null);
			return;
		}

		JSONObject postBody = new JSONObject();
		try
		{
			JSONArray multiplayJobTagNamesArray = new JSONArray();
			for (int i = 0; i < multiplayJobTagNames.length; ++i)
			{
				multiplayJobTagNamesArray.put(multiplayJobTagNames[i]);
			}
			postBody.put("names", multiplayJobTagNamesArray);
			postBody.put("player_saved_data", playerSavedDataJsonObject);
			postBody.put("client_result", clientResultDataJsonObject);
		}
		catch (JSONException e)
		{
			ErrorDispatcher.respondError(delegate, "Can't make JSON.");
			return;
		}

		SakashoRequest sakashoRequest = new SakashoRequest();
		sakashoRequest.apiPath = path.toString();
		// Same method choice as postRaidBossAttack: code 2 when replace is set, otherwise 4.
		if (replace)
		{
			sakashoRequest.httpMethod = 2;
		}
		else
		{
			sakashoRequest.httpMethod = 4;
		}
		sakashoRequest.requestBody = new CookedRequestBody(postBody.toString());
		sakashoRequest.send(new CookedResponseDelegate(delegate));
	}

	public static void postMultiplayGuests(String[] multiplayUniqueKeys,
											 int[] guestPlayerIds,
											 ResponseCallback delegate)
	{
		try
		{
			ParamValidator.checkStringArrayNotEmpty(multiplayUniqueKeys);
			// guestPlayerIds goes through checkIntArrayNotNull rather than a not-empty check like
			// the keys.
			ParamValidator.checkIntArrayNotNull(guestPlayerIds);
		}
		catch (IllegalArgumentException e)
		{
			ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder path = new StringBuilder("/v1/vgr/multiplay");

		JSONObject postBody = new JSONObject();
		try
		{
			JSONArray uniqueKeysArray = new JSONArray();
			for (int i = 0; i < multiplayUniqueKeys.length; ++i)
			{
				uniqueKeysArray.put(multiplayUniqueKeys[i]);
			}
			postBody.put("unique_keys", uniqueKeysArray);

			JSONArray guestPlayerIdsArray = new JSONArray();
			for (int i = 0; i < guestPlayerIds.length; ++i)
			{
				// Each int is added as a JSON number, so {3, 7} becomes [3,7].
				guestPlayerIdsArray.put(guestPlayerIds[i]);
			}
			postBody.put("guest_player_ids", guestPlayerIdsArray);

		}
		catch (JSONException e)
		{
			ErrorDispatcher.respondError(delegate, "Can't make JSON.");
			return;
		}

		SakashoRequest sakashoRequest = new SakashoRequest();
		sakashoRequest.apiPath = path.toString();
		// Always method code 1 here, on the same path that postMultiplayData uses with codes 2 or
		// 4.
		sakashoRequest.httpMethod = 1;
		sakashoRequest.requestBody = new CookedRequestBody(postBody.toString());
		sakashoRequest.send(new CookedResponseDelegate(delegate));
	}
}
