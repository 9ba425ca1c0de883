// Part of the game server stand-in: the answers of the ad area.
package jp.obtarel.sakasho.stubs;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The platform JSON-RPC (app.fireInstall, OAuth 1.0 signed) on /jsonrpc and the analytics event post on
 * /ad-event/, the hosts that the debug file of the ad code names.
 */
final class AdAnswers implements GameServer.Answers {

    /** Consumer secret of the ad app; sakasho_ad_config.xml holds it encrypted as its verifier. */
    static final String CONSUMER_SECRET = "ad-stand-in-secret";
    /** Longest text an analytics event may carry in one payload property. */
    static final int MAX_PROPERTY_LENGTH = 256;

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        if (path.equals("/jsonrpc")) return rpc(exchange, path, answer);
        if (path.equals("/ad-event/")) return event(exchange, answer);
        return 0;
    }

    private int rpc(GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        JSONObject request = exchange.body instanceof JSONObject ? (JSONObject) exchange.body : new JSONObject();
        answer.put("jsonrpc", "2.0");
        answer.put("id", request.opt("id"));
        if (!signed(exchange, path, request)) {
            answer.put("error", new JSONObject().put("code", 401).put("message", "OAuth signature does not match"));
            return 200;
        }
        if (!"app.fireInstall".equals(request.optString("method"))) {
            answer.put("error", new JSONObject().put("code", -32601).put("message", "Method not found"));
            return 200;
        }
        JSONObject params = request.getJSONObject("params");
        JSONObject analytics = params.getJSONObject("analytics");
        // a first launch is attributed through the tracking page, which the client opens in the browser
        String trackingUrl = "https://localhost:" + GameServer.PORT + "/ad-track?app_id="
                + URLEncoder.encode(params.getString("appId"), "UTF-8") + "&duid=" + URLEncoder.encode(params.getString("duid"), "UTF-8");
        answer.put("result", new JSONObject()
                .put("trackingUrl", trackingUrl)
                .put("isLaunchBrowser", params.getBoolean("isFirstLaunch") && "_LAUNCH".equals(analytics.optString("event_id"))));
        return 200;
    }

    private int event(GameServer.Exchange exchange, JSONObject answer) throws Exception {
        JSONObject event = exchange.body instanceof JSONObject ? (JSONObject) exchange.body : new JSONObject();
        boolean ok = event.has("event_id") && event.has("app_id") && event.has("duid") && event.has("req_id");
        JSONObject payload = event.optJSONObject("payload");
        for (Iterator<String> keys = payload == null ? null : payload.keys(); keys != null && keys.hasNext(); ) {
            if (payload.optString(keys.next()).length() > MAX_PROPERTY_LENGTH) ok = false;
        }
        answer.put("success", ok);
        return 200;
    }

    /** Checks the OAuth 1.0 HMAC-SHA1 header and its body hash with the consumer secret. */
    private static boolean signed(GameServer.Exchange exchange, String path, JSONObject body) throws Exception {
        String header = exchange.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) return false;
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (Matcher m = OAUTH_PARAM.matcher(header); m.find(); ) params.put(m.group(1), m.group(2));
        String signature = params.remove("oauth_signature");
        String bodyHash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(body.toString().getBytes(StandardCharsets.UTF_8)));
        // The hash is taken over the body as JSONObject.toString writes it again, not over the
        // bytes received, whereas the OAuth body hash covers the raw request body, so a body whose
        // key order or spacing differs can fail here.
        if (signature == null || !bodyHash.equals(URLDecoder.decode(params.get("oauth_body_hash"), "UTF-8"))) return false;
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (pairs.length() > 0) pairs.append('&');
            pairs.append(p.getKey()).append('=').append(p.getValue());
        }
        // The base string takes every parameter of the Authorization header, a realm among them,
        // and nothing from the query string, whereas OAuth 1.0 leaves realm out and signs the
        // query parameters as well.
        String base = enc(exchange.method) + "&" + enc("https://" + exchange.header("Host") + path) + "&" + enc(pairs.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((CONSUMER_SECRET + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(URLDecoder.decode(signature, "UTF-8"));
    }

    /** OAuth 1.0 percent-encoding (RFC 3986). */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
