/*
 * Holds static Google sign-in settings and drives account linkage. checkClientId guards on the
 * shared clientId. startGoogleSignIn opens SakashoGoogleSignInActivity from the current
 * SakashoSystem activity, with clientId and mode as extras. linkGoogleAccount posts an ID token to
 * /v1/google_linkage. Errors reach the given callback through ErrorDispatcher, and the server
 * reply goes through CookedResponseDelegate.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import jp.obtarel.sakasho.app.SakashoGoogleSignInActivity;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleLinkageApi
{
	public static boolean isOverwritable;

	public static boolean keepOtherPlayerDevices;

	public static ResponseCallback callback;

	/**
	 * Read by checkClientId and startGoogleSignIn; it must be set before sign-in starts.
	 */
	public static String clientId;

	/**
	 * Returns true when clientId is null or empty, after already reporting GOOGLE_SIGN_IN_FAILED
	 * to the delegate; callers should stop on true.
	 */
	public static boolean checkClientId(ResponseCallback delegate)
    {
        if (clientId == null || clientId.isEmpty())
        {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.GOOGLE_SIGN_IN_FAILED, "You must set clientId first.");
            return true;
        }

        return false;
    }

    public static void startGoogleSignIn(String mode)
    {
        Activity activity = SakashoSystem.getActivity();
        // No clientId check happens here, so a null value is passed on unchanged as the extra.
        Intent intent = new Intent(activity.getApplicationContext(), SakashoGoogleSignInActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
    }

    /**
     * Builds a JSON body with the token and overwrite flag; a JSONException is reported to the
     * delegate and nothing is sent.
     */
    public static void linkGoogleAccount(boolean isOverwritable, String idToken, ResponseCallback delegate)
    {
        StringBuilder path = new StringBuilder();
        path.append("/v1/google_linkage");

        JSONObject json = new JSONObject();
        try
        {
            json.put("id_token", idToken);
            // The parameter shadows the static isOverwritable field, so the argument, not the
            // field, is what gets sent.
            json.put("is_overwritable", isOverwritable);
        }
        catch (JSONException e)
        {
            ErrorDispatcher.respondError(delegate, e.getMessage());
            return;
        }

        SakashoRequest req = new SakashoRequest();
        req.apiPath = path.toString();
        // Method code 1, the same code postHelpEntity uses.
        req.httpMethod = 1;
        req.requestBody = new CookedRequestBody(json.toString());
        req.send(new CookedResponseDelegate(delegate));
    }
}
