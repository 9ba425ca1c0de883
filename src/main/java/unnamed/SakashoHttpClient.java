package unnamed;

import jp.obtarel.sakasho.core.ad.network.HttpClient;

/**
 * HttpClient with the Sakasho ad user agent.
 */
public final class SakashoHttpClient extends HttpClient {

    public SakashoHttpClient() {
        // Every request made through this client carries this fixed user agent.
        setUserAgent("sakasho-ad-android/1.79.0");
    }

    /**
     * Callback for result.
     */
    public interface ResultCallback {

        void onSuccess();

        void onFailure(Throwable error);

        /**
         * onError is for answers that reach the server, and onFailure is for transport failures.
         */
        void onError(SakashoError sakashoError);
    }
}
