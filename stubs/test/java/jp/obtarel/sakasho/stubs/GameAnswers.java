// Part of the game server stand-in: the answers of the the game features of pieces 7-12 area.
package jp.obtarel.sakasho.stubs;

import org.json.JSONObject;

final class GameAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        return 0;
    }
}
