/*
 * Signs requests with OAuth 1.0 HMAC-SHA1 in two ways. signRequest adds the OAuth fields and
 * signature as query parameters of an HttpRequest, while getAuthorizationHeader builds an "OAuth
 * ..." header that also carries a SHA-1 hash of the body. Both gather percent-encoded names and
 * values in the sorted params map, join them into a method&url&params base string and sign it with
 * consumerSecret&tokenSecret. The header is cached after its first build, and signRequest clears
 * that cache.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class OAuthSigner {
    /**
     * Once built, the header is returned for any later arguments until signRequest resets this
     * field to null.
     */
    private String authHeader;
    private OAuthCredentials credentials;
    /**
     * Names and values are stored already encoded, so the TreeMap sorts by encoded name; a
     * repeated name keeps only its last value.
     */
    private TreeMap<String, String> params;
    private String fixedTimestamp;

    /**
     * Leaves credentials null, and every signing path reads this.credentials.
     */
    public OAuthSigner() {
        reset();
    }

    /**
     * Copies the credentials, so later changes to the caller's object do not alter what is signed.
     */
    public OAuthSigner(OAuthCredentials credentials) {
        reset();
        this.credentials = new OAuthCredentials(credentials);
    }

    private void reset() {
        this.authHeader = null;
        this.params = new TreeMap<String, String>();
    }

    /**
     * Adds the encoded body parameters and OAuth fields to params, hashes the payload into
     * oauth_body_hash, then signs the whole map. oauth_signature is added only after signing, so
     * it is never part of its own base string.
     */
    private void addOAuthParams(String method, String url, TreeMap<String, String> bodyParams, String payload) {
        try {
            for (String key : bodyParams.keySet()) {
                String value = bodyParams.get(key);
                this.params.put(percentEncode(key), percentEncode(value));
            }

            this.params.put("oauth_consumer_key", percentEncode(this.credentials.consumerKey));
            this.params.put("oauth_nonce", percentEncode(generateNonce()));
            this.params.put("oauth_signature_method", percentEncode("HMAC-SHA1"));
            this.params.put("oauth_timestamp", percentEncode(getTimestamp()));

            if (!TextUtils.isEmpty(this.credentials.token)) {
                this.params.put("oauth_token", percentEncode(this.credentials.token));
            }

            this.params.put("oauth_version", percentEncode("1.0"));

            String payloadHash = Hashes.sha1Base64(payload);
            this.params.put("oauth_body_hash", percentEncode(payloadHash));

            String signature = hmacSign(buildSignatureBaseString(method, url, this.params));
            this.params.put("oauth_signature", percentEncode(signature));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void signRequest(String uri, HttpRequest request) {
        try {
            reset();
            request.addQueryParam("oauth_consumer_key", this.credentials.consumerKey);
            request.addQueryParam("oauth_nonce", generateNonce());
            request.addQueryParam("oauth_signature_method", "HMAC-SHA1");
            request.addQueryParam("oauth_timestamp", getTimestamp());
            String token = this.credentials.token;
            if (token != null && token.length() > 0) {
                request.addQueryParam("oauth_token", this.credentials.token);
            }

            request.addQueryParam("oauth_version", "1.0");
            // Collects every query parameter, including ones set before this call, into the signed
            // set, keys and values encoded.
            for (Pair<String, String> pair : request.getQueryParams()) {
                this.params.put(percentEncode(pair.first), percentEncode(pair.second));
            }

            request.addQueryParam("oauth_signature", hmacSign(buildSignatureBaseString(request.getMethod(), uri, this.params)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final String getAuthorizationHeader(String method, String url, ArrayList<Pair<String, String>> extraParams, HttpEntity content) {
        if (this.authHeader == null) {
            reset();
            TreeMap<String, String> bodyParams = new TreeMap<>();
            for (Pair<String, String> pair : extraParams) {
                bodyParams.put(pair.first, pair.second);
            }

            String contentString = "";
            try {
                // If reading the body fails, contentString stays empty, so oauth_body_hash becomes
                // the SHA-1 of an empty string.
                contentString = EntityUtils.toString(content);
            } catch (ParseException e) {
                SakashoSystem.isDebug();
            } catch (IOException e) {
                SakashoSystem.isDebug();
            }

            addOAuthParams(method, url, bodyParams, contentString);
            this.authHeader = "OAuth ";
            int addCommaCount = 0;
            // Only oauth_ and xoauth_ parameters go into the header.
            Iterator<Map.Entry<String, String>> paramsIterator = this.params.entrySet().iterator();
            while (paramsIterator.hasNext()) {
                Map.Entry<String, String> entry = paramsIterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Parameters left out here still count toward the signature. The result looks like
                // OAuth oauth_body_hash="...",oauth_consumer_key="k",...,oauth_version="1.0", in
                // key order, already encoded, with no spaces after the commas.
                if (key.startsWith("oauth_") || key.startsWith("xoauth_")) {
                    if (addCommaCount != 0) {
                        this.authHeader += ",";
                    }

                    this.authHeader += key;
                    this.authHeader += "=\"";
                    this.authHeader += value;
                    this.authHeader += "\"";
                    addCommaCount++;
                }
            }

        }
        return this.authHeader;

    }

    private static String buildSignatureBaseString(String method, String url, TreeMap<String, String> params) {
        String result;

        String paramsString = "";
        int addAndCount = 0;

        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            if (addAndCount != 0) {
                paramsString += "&";
            }

            String key = iterator.next();
            paramsString += key + "=" + params.get(key);
            addAndCount++;
        }

        result = "";
        try {
            result = percentEncode(method) + "&";
            result += percentEncode(url) + "&";
            result += percentEncode(paramsString);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return result;
    }

    /**
     * The key is consumerSecret&tokenSecret; an empty token secret leaves a trailing &, as in
     * "cs&".
     */
    private String hmacSign(String signatureBaseString) {
        return Hashes.hmacSha1Base64(this.credentials.consumerSecret + "&" + this.credentials.tokenSecret, signatureBaseString);
    }

    /**
     * Builds six characters from the 62-character alphabet. nextInt() % 62 lies in -61..61, so
     * Math.abs always gives a valid index.
     */
    private static String generateNonce() {
        StringBuffer randomString = new StringBuffer(6);
        Random random = new Random();

        int randomCharsUpperLimit = 6;
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int randomCharsLength = chars.length();
        for (int i = 0; i < randomCharsUpperLimit; i++) {
            randomString.append(chars.charAt(Math.abs(random.nextInt() % randomCharsLength)));
        }
        return new String(randomString);
    }

    private String getTimestamp() {
        if (this.fixedTimestamp != null) {
            return this.fixedTimestamp;
        }
        // Seconds since the epoch as a decimal string, truncated: 1700000000999 ms gives
        // "1700000000".
        return Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS));
    }

    /**
     * Null passes through as null. For example, "a b*~" first encodes to "a+b*%7E" and ends as
     * "a%20b%2A~". A literal + in the input is already "%2B", so the space rule cannot touch it.
     */
    private static String percentEncode(String input) throws UnsupportedEncodingException {
        if (input == null) {
            return null;
        }

        // OAuth percent-encoding: URLEncoder's form encoding, but a space is "%20", "*" is "%2A"
        // and "~" stays as it is.
        return URLEncoder.encode(input, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

}
