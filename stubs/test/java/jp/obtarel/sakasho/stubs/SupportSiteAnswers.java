// Part of the game server stand-in: the answers of the support site, BBS and the other piece 5-6 paths area.
package jp.obtarel.sakasho.stubs;

import org.json.JSONObject;

final class SupportSiteAnswers implements GameServer.Answers {

    @Override
    public int answer(GameServer server, GameServer.Exchange exchange, String path, JSONObject answer) throws Exception {
        return 0;
    }
}
