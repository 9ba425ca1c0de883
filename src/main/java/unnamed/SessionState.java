package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Holds the current session ID.
 */
public final class SessionState {

    private static SessionState instance;
    private static boolean initialized = false;
    private static String sessionId;

    /**
     * Sets the session ID from SakashoSystem, then calls the callback on the same thread before
     * returning.
     */
    public static void start(final InitCallback callback) {
        setSessionId(SakashoSystem.getSessionId());
        callback.onComplete();
    }

    /**
     * Stores the session ID.
     *
     * @param sessionId the session ID to persist.
     */
    private static synchronized void setSessionId(String sessionId) {
        // The flag is set but never read here.
        initialized = true;
        SessionState.sessionId = sessionId;
    }

    /**
     * @return the stored session ID, or null if it has not been set yet
     */
    public static synchronized String getSessionId() {
        return sessionId;
    }

    public interface InitCallback {

        void onComplete();
    }
}
