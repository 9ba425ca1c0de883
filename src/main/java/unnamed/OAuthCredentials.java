/*
 * Holds the OAuth consumer key and secret and the token and secret, as empty strings by default.
 * The copy constructor copies all four, so reassigning the source's fields leaves the copy
 * unchanged.
 */
package unnamed;

public final class OAuthCredentials {
    public String consumerKey;
    public String consumerSecret;
    public String token;
    public String tokenSecret;

    public OAuthCredentials () {
        this.consumerKey = "";
        this.consumerSecret = "";
        this.token = "";
        this.tokenSecret = "";
    }

    public OAuthCredentials(OAuthCredentials credentials) {
        this.consumerKey = credentials.consumerKey;
        this.consumerSecret = credentials.consumerSecret;
        this.token = credentials.token;
        this.tokenSecret = credentials.tokenSecret;
    }
}
