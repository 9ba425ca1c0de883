package unnamed;

/**
 * Holds the OAuth consumer key and secret that AdSdk sets.
 */
public final class Credentials {

    /**
     * OAuth consumer credentials.
     */
    public OAuthCredentials data = new OAuthCredentials();

    Credentials() {

    }


    /**
     * Set the application ID and secret to be used for OAuth requests.
     *
     * @param appId     Application ID.
     * @param appSecret Application secret.
     */
    public void setAppIdAndSecret(String appId, String appSecret) {
        this.data.consumerKey = appId;
        this.data.consumerSecret = appSecret;
    }
}
