// Part of the game server stand-in: the answers of the ad area.
package jp.obtarel.sakasho.stubs;

import org.json.JSONObject;

final class AdAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        return 0;
    }
}
