// Part of the game server stand-in: the answers of the logs, templates, inquiries, NG words and the like.
package jp.obtarel.sakasho.stubs;

import org.json.JSONObject;

public final class LogAnswers implements GameServer.Answers {

    /** The server's log configuration: the players' verbosity and the verbosity each label needs (100 = always). */
    public static final JSONObject LOG_SETTINGS = new JSONObject();

    static {
        try {
            LOG_SETTINGS.put("verbosity", 2);
            LOG_SETTINGS.put("verbosity_map", new JSONObject().put("error", 1).put("info", 2).put("debug", 3).put("always", 100));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        // without a session the default answer (401) stands
        if (exchange.playerId == null || !path.equals("/v1/log/settings")) return 0;
        answer.put("player_id", exchange.playerId);
        answer.put("verbosity", LOG_SETTINGS.getInt("verbosity"));
        answer.put("verbosity_map", LOG_SETTINGS.getJSONObject("verbosity_map"));
        return 200;
    }
}
