package jp.obtarel.sakasho.core.aoitsuru;

import unnamed.ResponseCallback;
import unnamed.ResponseDecoder;
import unnamed.ResponseHeader;

/**
 * The login state of the SDK: the player's current session id.
 */
public final class SakashoLogin {

    private static String sessionId;

    private SakashoLogin() { }

    /**
     * Synchronised with getSessionId so readers on other threads see the latest id. Passing null
     * clears it.
     */
    public static synchronized void updateSessionId(String id) {
        sessionId = id;
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * The step that runs before a session is restored, reset or a device activated: the login
     * state is ready once the SDK is initialised, so it reports success at once.
     */
    public static void prepareSession(ResponseCallback callback) {
        // Calls back synchronously on the caller's thread with status 200, no headers and an empty
        // body.
        callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
    }
}
