// Part of the game server stand-in: the answers of the logs, templates, inquiries, NG words and the other piece 2-4 paths area.
package jp.obtarel.sakasho.stubs;

import org.json.JSONObject;

final class LogAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        return 0;
    }
}
