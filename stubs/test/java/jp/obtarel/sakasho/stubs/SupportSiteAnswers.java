// Part of the game server stand-in: the answers of the support site, BBS and the like.
package jp.obtarel.sakasho.stubs;

import java.util.UUID;

import org.json.JSONObject;

final class SupportSiteAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        // the player's temporary token for the support site (a session is needed: else the default 401 answers)
        if (path.equals("/v1/sss_token/temporary_token") && exchange.playerId != null) {
            answer.put("sss_temporary_token", exchange.playerId + "-" + UUID.randomUUID());
            return 200;
        }
        // the game's temporary token, for pages that a device without a player may open
        if (path.equals("/v1/sss_token/game_temporary_token")) {
            answer.put("game_temporary_token", exchange.header("X-Sakasho-Gameid") + "-" + UUID.randomUUID());
            return 200;
        }
        return 0;
    }
}
