/*
 * Static entry points for push notifications: subscription changes, sending pushes, and Android
 * listener and channel setup. The block, accept and status methods first pass
 * PushRegistration.checkPlayServices. They then combine the server token status, the locally
 * stored player-push flag and registration version, and DeviceTokenApi register or unregister
 * requests. The local server version is saved only after a successful register and cleared only
 * after a successful unregister. Each nested ResponseCallback passes errors and getToken through
 * to the caller's callback. The three send methods build their recipient value and funnel into
 * sendPush, which builds one JSON body and POSTs it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications {
    private PushNotifications() {
    }

    /**
     * Always returns true; it does no device check, unlike the Play Services check in the
     * subscription and send methods.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * The returned callback reads "android_gms_sender_id" from a result object. A non-null id is
     * saved and then registration is started.
     */
    public static JsonResponseCallbacks.JsonCallback createSenderIdListener() {
        return new JsonResponseCallbacks.JsonCallback() {

            @Override
            public void onResult(final JSONObject json) throws JSONException {
                final String senderId = JsonFieldReader.getNullableString(json, "android_gms_sender_id");

                SakashoSystem.getLogger();
                new StringBuilder("Get sender id :").append(senderId);

                // The id is saved before registration starts; a null id skips both steps and
                // leaves registration state unchanged.
                if (senderId != null) {
                    PushRegistration.saveSenderId(senderId);

                    PushRegistration.startRegistration();
                }
            }
        };
    }

    /**
     * Returns null for "do_not_collapse", otherwise the given key.
     */
    public static String filterCollapseKey(final String collapseKey) {
        // Calling equals on the literal keeps a null key from throwing, and null comes back as
        // null. Example: "do_not_collapse" gives null, and "news" gives "news".
        if ("do_not_collapse".equals(collapseKey)) {
            return null;
        } else {
            return collapseKey;
        }
    }

    /**
     * Specify the notification listener.
     * 
     * @param listener The listener.
     */
    public static void setNotificationListener(final SakashoPushNotificationReceiver.Listener listener) {
        SakashoPushNotificationReceiver.setListener(listener);
    }

    public static void handleNewIntent(final Intent intent) {
        SakashoPushNotificationReceiver.onNewIntent(intent);
    }

    /**
     * Check the token status. When "is_created" is 1, player push is disabled and the device token is unregistered.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * @param callback This value can't be null.
     */
    public static void blockPushNotifications(final ResponseCallback callback) {

        // Answers GCM_NOT_SUPPORTED and returns before any network request when the Play Services
        // check fails.
        if (!PushRegistration.checkPlayServices()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.GCM_NOT_SUPPORTED, null);
            return;
        }

        SakashoTokenApi.getStatusKeepingPlayerData(new ResponseCallback() {

            @Override
            public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                // The token status body is decoded and parsed here. JSON that can't be parsed is
                // reported to the caller as INTERNAL_CLIENT_ERROR instead of being forwarded.
                final String json = ResponseDecoder.decode(body);
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                } catch (final JSONException e) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Can't parse response json: ").append(json);
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                    return;
                }

                final int isCreated = JsonFieldReader.getNullableInt(jsonObject, "is_created");
                // Any is_created other than 1 ends here. The caller gets the original status and
                // headers with an "{}" body, and local push state is not touched.
                if (isCreated != 1) {
                    callback.onResponse(statusCode, headers, ResponseDecoder.encode("{}"));
                    return;
                }

                // The local player-push flag is turned off before the registration id is fetched,
                // so it stays off even if the unregister request later fails.
                PushRegistration.disablePlayerPush();
                PushRegistration.getRegistrationId(new PushRegistration.RegistrationCallback() {

                    @Override
                    public void onRegistrationIdReceived(final String registrationId) {
                        DeviceTokenApi.unregisterDeviceToken(registrationId, new ResponseCallback() {

                            @Override
                            public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                                // Clearing happens only on a successful unregister; on error the
                                // stored version is kept and the error is passed on unchanged.
                                PushRegistration.clearServerVersion();
                                callback.onResponse(statusCode, headers, body);
                            }

                            @Override
                            public void onError(final int code, final String message, final byte[] body) {
                                callback.onError(code, message, body);
                            }

                            @Override
                            public int getToken() {
                                return callback.getToken();
                            }
                        });
                    }
                });
            }

            // Errors from the token status request reach the caller unchanged, and no registration
            // step runs.
            @Override
            public void onError(final int code, final String message, final byte[] body) {
                callback.onError(code, message, body);
            }

            // Reports the caller's token, so each wrapped request carries the same token as the
            // original callback.
            @Override
            public int getToken() {
                return callback.getToken();
            }
        });
    }

    /**
     * Check the token status. When "is_created" is 1 and the registration is not current,
     * player push is enabled and the device token is registered.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * @param callback This value can't be null.
     */
    public static void acceptPushNotifications(final ResponseCallback callback) {

        if (!PushRegistration.checkPlayServices()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.GCM_NOT_SUPPORTED, null);
            return;
        }

        SakashoTokenApi.getStatusKeepingPlayerData(new ResponseCallback() {

            @Override
            public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                final String json = ResponseDecoder.decode(body);
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                } catch (final JSONException e) {
                    SakashoSystem.getLogger();
                    new StringBuilder("Can't parse response json: ").append(json);
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                    return;
                }

                final int isCreated = JsonFieldReader.getNullableInt(jsonObject, "is_created");
                // Same gate as in blockPushNotifications: without is_created equal to 1, the
                // caller gets "{}" and nothing is registered.
                if (isCreated != 1) {
                    callback.onResponse(statusCode, headers, ResponseDecoder.encode("{}"));
                    return;
                }

                PushRegistration.getRegistrationId(new PushRegistration.RegistrationCallback() {

                    @Override
                    public void onRegistrationIdReceived(final String registrationId) {
                        // Only a non-current registration version leads to enabling player push
                        // and registering the token. Otherwise the caller gets 200 with empty
                        // headers and EMPTY_BODY, and the player-push flag is left as it is.
                        if (!PushRegistration.isRegistrationVersionCurrent()) {
                            PushRegistration.enablePlayerPush();
                            DeviceTokenApi.registerDeviceToken(registrationId, new ResponseCallback() {

                                @Override
                                public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                                    // The server version is saved only after a successful
                                    // register. On error nothing is saved and the error is
                                    // forwarded.
                                    PushRegistration.saveServerVersion();
                                    callback.onResponse(statusCode, headers, body);
                                }

                                @Override
                                public void onError(final int code, final String message, final byte[] body) {
                                    callback.onError(code, message, body);
                                }

                                @Override
                                public int getToken() {
                                    return callback.getToken();
                                }
                            });
                            return;
                        }
                        callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message, final byte[] body) {
                callback.onError(code, message, body);
            }

            @Override
            public int getToken() {
                return callback.getToken();
            }
        });
    }

    /**
     * Check if current user enabled push function of your app.<br/>
     * <br/>
     * Response: JSON object with:<br/>
     * "is_accepted" : If the user has enabled receiving push (int: 1 if true).<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * @param statusCallback This value can't be null.
     */
    public static void getSubscriptionStatus(final ResponseCallback statusCallback) {

        if (!PushRegistration.checkPlayServices()) {
            ErrorDispatcher.respondErrorCode(statusCallback, ApiErrorCode.GCM_NOT_SUPPORTED, null);
            return;
        }

        // This wrapper ignores the body it receives and answers with {"is_accepted":1} or
        // {"is_accepted":0}, based on the player-push flag read at reply time. It keeps the
        // incoming status code and headers, and errors and the token pass straight through.
        final ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                final JSONObject json = new JSONObject();
                try {
                    if (PushRegistration.isPlayerPushEnabled()) {
                        json.put("is_accepted", 1);
                    } else {
                        json.put("is_accepted", 0);
                    }
                } catch (final JSONException e) {
                    // A failed JSON put is reported through respondError with a text message
                    // instead of an error code.
                    ErrorDispatcher.respondError(statusCallback, "Can't create json when check status");
                    return;
                }

                statusCallback.onResponse(statusCode, headers, ResponseDecoder.encode(json.toString()));
            }

            @Override
            public void onError(final int code, final String message, final byte[] body) {
                statusCallback.onError(code, message, body);
            }

            @Override
            public int getToken() {
                return statusCallback.getToken();
            }
        };

        PushRegistration.getRegistrationId(new PushRegistration.RegistrationCallback() {

            @Override
            public void onRegistrationIdReceived(final String registrationId) {
                // Brings the server in line with local state. If the flag is on and the version is
                // not current, it registers and saves the version. If the flag is off and the
                // version is current, it unregisters and clears the version. Example: flag off and
                // version current leads to an unregister, then {"is_accepted":0} with the
                // unregister response status.
                if (PushRegistration.isPlayerPushEnabled() && !PushRegistration.isRegistrationVersionCurrent()) {
                    DeviceTokenApi.registerDeviceToken(registrationId, new ResponseCallback() {

                        @Override
                        public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                            PushRegistration.saveServerVersion();
                            callback.onResponse(statusCode, headers, body);
                        }

                        @Override
                        public void onError(final int code, final String message, final byte[] body) {
                            callback.onError(code, message, body);
                        }

                        @Override
                        public int getToken() {
                            return callback.getToken();
                        }
                    });
                    return;
                } else if (!PushRegistration.isPlayerPushEnabled() && PushRegistration.isRegistrationVersionCurrent()) {
                    DeviceTokenApi.unregisterDeviceToken(registrationId, new ResponseCallback() {

                        @Override
                        public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {
                            PushRegistration.clearServerVersion();
                            callback.onResponse(statusCode, headers, body);
                        }

                        @Override
                        public void onError(final int code, final String message, final byte[] body) {
                            callback.onError(code, message, body);
                        }

                        @Override
                        public int getToken() {
                            return callback.getToken();
                        }
                    });
                    return;
                }
                // Every other flag and version combination needs no request and replies 200 with
                // an empty body, which the wrapper turns into the is_accepted JSON.
                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
            }
        });
    }

    /**
     * Send push to specified recipients.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#ILLEGAL_ARGUMENT} : Illegal argument for api<br/>
     * {@link ApiErrorCode#REQUEST_PARAMETER_NOT_ALLOWED} : More than 1000 recipients<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * @param recipientIds Send the message to these recipients. Up to 1000 IDs can be set. (Not empty)
     * @param message Your message.
     * @param timeToLive Time to live value for this message. (Can be null)
     * @param category Category of this message. (Can be null)
     * @param badge Icon badge number. (Can be null)
     * @param sound Sound to play when receiving the notification.
     * @param messageTitle The title of this message.
     * @param collapseKey Collapse key of this message.
     * @param largeIconName Image name for the large icon.
     * @param largeIconUrl URL of image for the large icon.
     * @param smallIconName Image name for the small icon.
     * @param extrasJson Extra data as a JSON object string.
     * @param callback
     */
    public static void sendPushToRecipients(final int[] recipientIds, final String message, final Integer timeToLive, final String category, final Integer badge,
            final String sound, final String messageTitle, final String collapseKey, final String largeIconName, final String largeIconUrl, final String smallIconName,
            final String extrasJson, final ResponseCallback callback) {
        // Check parameters.
        try {
            // A failed emptiness check on the recipient array becomes ILLEGAL_ARGUMENT before the
            // count limit is checked.
            ParamValidator.checkIntArrayNotEmpty(recipientIds);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // Exactly 1000 ids pass and 1001 give REQUEST_PARAMETER_NOT_ALLOWED. The limit lives here,
        // not in sendPush, so the "@friends" and "@all" sends bypass it.
        if (recipientIds.length > 1000) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.REQUEST_PARAMETER_NOT_ALLOWED, null);
            return;
        }

        // Joins the ids with commas and no trailing comma: {5, 12, 7} becomes "5,12,7". The result
        // is sent as a single recipient_id string.
        final StringBuilder idsBuf = new StringBuilder();
        for (int i = 0; i < recipientIds.length; i++) {
            if (i > 0) {
                idsBuf.append(',');
            }
            idsBuf.append(recipientIds[i]);
        }

        sendPush(idsBuf.toString(), message, timeToLive, category, badge, sound, messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extrasJson, callback);
    }

    /**
     * Send push to your friends.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#ILLEGAL_ARGUMENT} : Illegal argument for api<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * See {@link #sendPushToRecipients} for the parameters.
     */
    public static void sendPushToFriends(final String message, final Integer timeToLive, final String category, final Integer badge, final String sound, final String messageTitle,
            final String collapseKey, final String largeIconName, final String largeIconUrl, final String smallIconName, final String extrasJson, final ResponseCallback callback) {
        // "@friends" takes the place of an id list as recipient_id; every other field is handled
        // as for explicit recipients.
        sendPush("@friends", message, timeToLive, category, badge, sound, messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extrasJson, callback);
    }

    /**
     * Send push to all players.<br/>
     * <br/>
     * Errors:<br/>
     * {@link ApiErrorCode#ILLEGAL_ARGUMENT} : Illegal argument for api<br/>
     * {@link ApiErrorCode#GCM_NOT_SUPPORTED} : This device doesn't support push<br/>
     * 
     * See {@link #sendPushToRecipients} for the parameters.
     */
    public static void sendPushToAll(final String message, final Integer timeToLive, final String category, final Integer badge, final String sound, final String messageTitle,
            final String collapseKey, final String largeIconName, final String largeIconUrl, final String smallIconName, final String extrasJson, final ResponseCallback callback) {
        // "@all" takes the place of an id list as recipient_id, with the same optional fields and
        // errors as the other send methods.
        sendPush("@all", message, timeToLive, category, badge, sound, messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extrasJson, callback);
    }

    private static void sendPush(final String recipientId, final String message, final Integer timeToLive, final String category, final Integer badge, final String sound,
            final String messageTitle, final String collapseKey, final String largeIconName, final String largeIconUrl, final String smallIconName, final String extrasJson,
            final ResponseCallback callback) {

        // This check comes before any JSON work, so on a device without Play Services even
        // malformed extrasJson yields GCM_NOT_SUPPORTED.
        if (!PushRegistration.checkPlayServices()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.GCM_NOT_SUPPORTED, null);
            return;
        }

        try {
            JSONObject extrasObject;
            // A null or empty extrasJson means no "extras" key. Non-empty text that does not parse
            // as a JSON object throws JSONException, which the catch below turns into
            // ILLEGAL_ARGUMENT.
            if (extrasJson != null && extrasJson.length() > 0) {
                extrasObject = new JSONObject(extrasJson);
            } else {
                extrasObject = null;
            }

            final JSONObject object = new JSONObject();
            object.put("recipient_id", recipientId);
            object.put("message", message);
            // timeToLive, category and badge are only checked for null, so an empty category
            // string is still sent. The string fields further down are also skipped when empty.
            if (timeToLive != null) {
                object.put("time_to_live", timeToLive);
            }
            if (extrasObject != null) {
                object.put("extras", extrasObject);
            }
            if (category != null) {
                object.put("category", category);
            }
            if (badge != null) {
                object.put("badge", badge);
            }
            if (sound != null && sound.length() > 0) {
                object.put("sound", sound);
            }
            if (messageTitle != null && messageTitle.length() > 0) {
                object.put("message_title", messageTitle);
            }
            if (collapseKey != null && collapseKey.length() > 0) {
                object.put("collapse_key", collapseKey);
            }
            if (largeIconUrl != null && largeIconUrl.length() > 0) {
                object.put("large_icon_url", largeIconUrl);
            }
            if (largeIconName != null && largeIconName.length() > 0) {
                object.put("large_icon_name", largeIconName);
            }
            if (smallIconName != null && smallIconName.length() > 0) {
                object.put("small_icon_name", smallIconName);
            }
            // The body is serialized once and sent as a POST to "/v1/push_notification". The
            // response is delivered through CookedResponseDelegate.
            final String value = object.toString();

            final SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/push_notification";
            request.requestBody = new CookedRequestBody(value);
            request.httpMethod = SakashoRequest.HttpMethod.POST;

            request.send(new CookedResponseDelegate(callback));
            return;
        } catch (final JSONException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
        }
    }

    /**
     * Delegates to PushRegistration.isRegistrationValid with the given sender id; no request is
     * made.
     */
    public static boolean hasPermission(final String senderId) {
        return PushRegistration.isRegistrationValid(senderId);
    }

    public static void onStart() {

    }

    public static void onStop() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(final String id, final String name, final int importance) {
        // NotificationChannel exists only from API 26, hence the TargetApi annotation and this
        // runtime guard. On older versions the call does nothing.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationManager manager = (NotificationManager) SakashoSystem.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));

            SakashoSystem.getLogger();
            new StringBuilder("createNotificationChannel called: id=").append(id).append("name=").append(name)
                    .append("importance=").append(importance);
        }
    }
}
