/*
 * Sends three raid-boss requests with the same steps: check the arguments, build a JSON body, then
 * send a SakashoRequest whose reply reaches the callback through CookedResponseDelegate. A failed
 * check reports through ErrorDispatcher and returns, so no request is sent for that input.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RaidBossApi
{

	public static void postRaidbossEntity(int entityId, int damage, int attackPlayerCount, int effectId, int numberOfTimes, int durationSeconds, String[] namespacesForResponse, String[] namespacesForSave, String playerSavedData, boolean replace, ResponseCallback callback)
    {
        try
        {
            // If either ParamValidator check throws IllegalArgumentException, the call ends with
            // ILLEGAL_ARGUMENT before anything is built.
            ParamValidator.checkStringArrayNotNull(namespacesForResponse);
            ParamValidator.checkStringArrayNotEmpty(namespacesForSave);
        }
        catch (IllegalArgumentException e)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        // Negative damage is rejected here, so by the JSON step damage is at least 0 and the
        // damage key is always written; zero is accepted and sent.
        if (damage < 0)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        path.append("/v1/raidboss/entity");

        JSONObject saved = null;
        try
        {
            // playerSavedData must be JSON object text. Null throws NullPointerException and text
            // such as [1] throws JSONException; both end with INVALID_JSON_DATA.
            saved = new JSONObject(playerSavedData);
        }
        catch (JSONException | NullPointerException e)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INVALID_JSON_DATA, null);
            return;
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("entity_id", entityId);
            if (damage >= 0)
            {
                json.put("damage", damage);
            }
            json.put("attack_player_count", attackPlayerCount);
            json.put("effect_id", effectId);
            json.put("number_of_times", numberOfTimes);
            json.put("duration_seconds", durationSeconds);

            JSONArray namespaceArray = new JSONArray();
            // Entries are copied one by one in order, keeping duplicates.
            for (int i = 0; i < namespacesForResponse.length; i++)
            {
                namespaceArray.put(namespacesForResponse[i]);
            }
            json.put("namespaces_for_response", namespaceArray);

            JSONArray namespacesForSaveArray = new JSONArray();
            for (int i = 0; i < namespacesForSave.length; i++)
            {
                namespacesForSaveArray.put(namespacesForSave[i]);
            }
            json.put("namespaces_for_save", namespacesForSaveArray);

            // The parsed object is nested as JSON rather than as a quoted string, e.g. {"hp":3}
            // stays an object under player_saved_data.
            json.put("player_saved_data", saved);
        }
        catch (JSONException e)
        {
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest req = new SakashoRequest();
        req.apiPath = path.toString();
        // The replace flag picks between two method codes, 2 when set and 4 otherwise.
        req.httpMethod = (replace) ? 2 : 4;
        req.requestBody = new CookedRequestBody(json.toString());
        req.send(new CookedResponseDelegate(callback));
    }

    public static void postReceivedEntity(int entityId, String[] namespaces, String playerSavedData, boolean replace, ResponseCallback callback)
    {
        try
        {
            // Only namespaces is checked here; playerSavedData is checked when it is parsed below.
            ParamValidator.checkStringArrayNotEmpty(namespaces);
        }
        catch (IllegalArgumentException e)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v1/raidboss/entity/received");

        JSONObject saved = null;
        try
        {
            // Same parse rule as postRaidbossEntity: null or non-object text ends with
            // INVALID_JSON_DATA.
            saved = new JSONObject(playerSavedData);
        }
        catch (JSONException | NullPointerException e)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INVALID_JSON_DATA, null);
            return;
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("entity_id", entityId);

            JSONArray namespaceArray = new JSONArray();
            for (int i = 0; i < namespaces.length; i++)
            {
                namespaceArray.put(namespaces[i]);
            }
            json.put("names", namespaceArray);

            json.put("player_saved_data", saved);
        }
        catch (JSONException e)
        {
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest req = new SakashoRequest();
        req.apiPath = path.toString();
        // Same choice as postRaidbossEntity: code 2 when replace is set, 4 otherwise.
        req.httpMethod = replace ? 2 : 4;
        req.requestBody = new CookedRequestBody(json.toString());
        req.send(new CookedResponseDelegate(callback));
    }

    public static void postHelpEntity(int entityId, int friendPlayerCount, int otherPlayerCount, String[] namespaces, String searchKey, int searchNumberFrom, int searchNumberTo, ResponseCallback callback)
    {
        try
        {
            // Only namespaces and searchKey go through ParamValidator; the counts and the search
            // range are not checked here.
            ParamValidator.checkStringArrayNotNull(namespaces);
            ParamValidator.checkStringNotEmpty(searchKey);
        }
        catch (IllegalArgumentException e)
        {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder path = new StringBuilder();
        path.append("/v2/raidboss/entity/help");

        JSONObject json = new JSONObject();
        try
        {
            json.put("entity_id", entityId);
            // Negative counts are left out of the body rather than rejected. Example:
            // friendPlayerCount -1 and otherPlayerCount 3 give only other_player_count: 3.
            if (friendPlayerCount >= 0)
            {
                json.put("friend_player_count", friendPlayerCount);
            }
            if (otherPlayerCount >= 0)
            {
                json.put("other_player_count", otherPlayerCount);
            }

            JSONArray namespaceArray = new JSONArray();
            for (int i = 0; i < namespaces.length; i++)
            {
                namespaceArray.put(namespaces[i]);
            }
            json.put("namespaces", namespaceArray);

            json.put("search_key", searchKey);
            // from and to are sent as given and never compared, so from 10 to 5 is passed on
            // unchanged.
            json.put("search_number_from", searchNumberFrom);
            json.put("search_number_to", searchNumberTo);
        }
        catch (JSONException e)
        {
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest req = new SakashoRequest();
        req.apiPath = path.toString();
        // Always method code 1; this call has no replace flag to choose by.
        req.httpMethod = 1;
        req.requestBody = new CookedRequestBody(json.toString());
        req.send(new CookedResponseDelegate(callback));
    }
}
