/*
 * Builds and sends one POST to /v1/fcm_push_notification. The recipient ids are checked first; an
 * array that fails the check is reported as ILLEGAL_ARGUMENT and nothing is sent. The body always
 * tries recipient_ids and message, while each optional field is added only when given: numbers
 * when non-null, and strings when non-null and non-empty. Any JSON failure, including an extras
 * string that does not parse as an object, ends with a "Can't make JSON." error instead of a
 * request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notification API class for sending Push Notification .
 */
public final class PushNotificationApi {

    /**
     * Send Push Notifications.
     *
     * @param recipientIds id list of recipient
     * @param message message
     * @param delegate HTTP response callback
     */
	public static void sendPushNotification(int[] recipientIds, String message, Integer timeToLive,
			String category, Integer badge, String sound, String mediaAttachment, String messageTitle,
			String collapseKey, String icon, String channelId, String extras, final ResponseCallback delegate) {
        try {
            ParamValidator.checkIntArrayNotEmpty(recipientIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        String apiPath = "/v1/fcm_push_notification";

        JSONObject json = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            for (int i = 0; i < recipientIds.length; ++i) ary.put(recipientIds[i]);
            json.put("recipient_ids", ary);
            // A null message leaves the key out, because org.json's put with a null value removes
            // the key.
            json.put("message", message);
            // Zero is still sent for timeToLive or badge; only null leaves the key out.
            if(timeToLive != null){
            	json.put("time_to_live", timeToLive);
            }
            if(category != null && category.length() > 0){
            	json.put("category", category);
            }
            if(badge != null){
            	json.put("badge", badge);
            }
            if(sound != null && sound.length() > 0){
            	json.put("sound", sound);
            }
            if(mediaAttachment != null && mediaAttachment.length() > 0){
            	json.put("media_attachment", mediaAttachment);
            }
            if(messageTitle != null && messageTitle.length() > 0){
            	json.put("message_title", messageTitle);
            }
            if(collapseKey != null && collapseKey.length() > 0){
            	json.put("collapse_key", collapseKey);
            }
            if(icon != null && icon.length() > 0){
            	json.put("icon", icon);
            }
            if(channelId != null && channelId.length() > 0){
            	json.put("channel_id", channelId);
            }
            // extras must hold the text of a JSON object, which is nested as an object rather than
            // sent as a string, so {"a":1} becomes extras:{"a":1}.
            if(extras != null && extras.length() > 0){
            	json.put("extras", new JSONObject(extras));
            }
        } catch (JSONException e) {
            ErrorDispatcher.respondError(delegate, "Can't make JSON.");
            return;
        }
        String reqBody = json.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.httpMethod = SakashoRequest.HttpMethod.POST;
        r.requestBody = new CookedRequestBody(reqBody);

        r.send(new CookedResponseDelegate(delegate));
    }
}
