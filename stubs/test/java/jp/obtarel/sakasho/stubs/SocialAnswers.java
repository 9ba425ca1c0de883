// Part of the game server stand-in: the answers of the social (linkage and push) area.
package jp.obtarel.sakasho.stubs;

import java.util.UUID;

import org.json.JSONObject;

final class SocialAnswers implements GameServer.Answers {

    /**
     * The authenticate URL of a browser linkage (/v1/twitter_linkage, /v1/line_linkage, /v2/facebook_linkage): a new
     * temporary token (and for Twitter an OAuth token) and the page that would sign in. Linking (request_type 0) asks
     * for the session; creating a player (1) has none yet.
     */
    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        if (!path.endsWith("_linkage/authenticate_url")) return 0;
        if (!"1".equals(exchange.query.optString("request_type")) && exchange.playerId == null) {
            answer.put("error_code", "SESSION_NOT_FOUND");
            return 401;
        }
        String platform = path.split("/")[2].replace("_linkage", "");
        String temporaryToken = UUID.randomUUID().toString();
        answer.put("temporary_token", temporaryToken);
        if (platform.equals("twitter")) answer.put("oauth_token", UUID.randomUUID().toString());
        answer.put("authenticate_url", "https://localhost:" + GameServer.PORT + "/oauth/" + platform
                + "?request_type=" + exchange.query.optString("request_type") + "&temporary_token=" + temporaryToken);
        return 200;
    }
}
