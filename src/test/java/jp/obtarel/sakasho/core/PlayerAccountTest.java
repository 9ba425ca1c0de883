/*
 * Tests walk account, session and feature calls through the bridge and check what the local game
 * server echoed back. Account tests start the SDK through start, which sets or clears the
 * debuggable flag before UnityHost.start() so the debug-only setters can be checked both ways, and
 * they read answers through answer, which needs status 200. Feature tests use GameCalls.start()
 * and hand expect a table of rows, each a method name, its JSON argument and the expected outcome:
 * a request line, sometimes with a body, or an error answer. Every test ends with
 * sakashoSystemFinish.
 */
package jp.obtarel.sakasho.core;

import static jp.obtarel.sakasho.core.GameCalls.ILLEGAL_ARGUMENT;
import static jp.obtarel.sakasho.core.GameCalls.expect;
import static jp.obtarel.sakasho.core.GameCalls.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.unity3d.player.UnityHost;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Player account and session, passphrase, player data, inventory, assets, login bonus, friends, message queue and
 * rankings, from Unity's call to the server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAccountTest {

    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    /** Starts the SDK as a debug build (debuggable app) or a release build; returns the game id. */
    private static String start(boolean debug) throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The flag is changed on the running application's ApplicationInfo before start; | adds
        // only FLAG_DEBUGGABLE and & ~ clears only it, so every other flag is kept.
        info.flags = debug ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        UnityHost.start();
        // The connected game id is returned so tests can address that game's user token and device
        // name through game().
        return (String) UnityHost.call("sakashoSystemGetConnectingGameId");
    }

    private static JSONObject answer(String method, String json) throws Exception {
        String result = result(method, json);
        // Fails with the method and the full result unless the status is 200, then parses the JSON
        // after the four-character prefix.
        assertTrue(method + ": " + result, result.startsWith("200 "));
        return new JSONObject(result.substring(4));
    }

    private static String game(String gameId) {
        // The id is pasted into the JSON unescaped, so it must not contain a quote.
        return "{\"gameId\":\"" + gameId + "\"}";
    }

    @Test
    public void playerAccountAndSession() throws Exception {
        String game = start(true);
        // Before any player exists the status reports is_created 0.
        assertEquals(0, answer("sakashoUserTokenGetPlayerStatus", "{}").getInt("is_created"));
        JSONObject created = answer("sakashoUserTokenCreatePlayer", "{}");
        int player = created.getInt("player_id");
        // The create answer must carry no setting key.
        assertFalse(created.toString(), created.has("setting"));
        // the session cookie is kept and sent: the server knows the player
        assertEquals(player, answer("sakashoUserTokenGetPlayerStatus", "{}").getInt("player_id"));
        // Token and device name for this game must equal what CreatePlayerSession sends in
        // player_tokens[0]; joining the three into one string shows all of them when one differs.
        String token = answer("sakashoUserTokenGetUserToken", game(game)).getString("user_token");
        String device = answer("sakashoUserTokenGetDeviceName", game(game)).getString("device_name");
        JSONObject sent = answer("sakashoUserTokenCreatePlayerSession", "{}").getJSONObject("body")
                .getJSONArray("player_tokens").getJSONObject(0);
        assertEquals(game + " " + token + " " + device,
                sent.getString("game_id") + " " + sent.getString("player_token") + " " + sent.getString("device_name"));

        String passphrase = answer("sakashoPassphraseGetPassphrase", "{}").getString("passphrase");
        // Creating from a passphrase with the player's own id gives back the same player, yet the
        // user token changes, hence the assertNotEquals below.
        assertEquals(player, answer("sakashoUserTokenCreatePlayerFromPassphraseWithPlayerId", "{\"originalPlayerId\":"
                + player + ",\"passphrase\":\"" + passphrase + "\",\"keepOtherPlayerDevices\":true}").getInt("player_id"));
        assertNotEquals(token, answer("sakashoUserTokenGetUserToken", game(game)).getString("user_token"));
        // Switching answers with the requested id 77, and ActivateDevice then sends GET /v1/status
        // as player 77.
        assertEquals(77, answer("sakashoUserTokenSwitchPlayer", "{\"originalPlayerId\":77}").getInt("player_id"));
        JSONObject activated = answer("sakashoUserTokenActivateDevice", "{}");
        assertEquals("GET /v1/status 77", activated.getString("method") + " " + activated.getString("path") + " "
                + activated.getInt("player_id"));

        // The setters answer 0 at once and store per gameId; g2 is not the connected game, and its
        // values are read back through the same getters.
        assertEquals(0, UnityHost.call("sakashoUserTokenSetDeviceName", 1, "{\"gameId\":\"g2\",\"deviceName\":\"dev\"}"));
        assertEquals(0, UnityHost.call("sakashoUserTokenSetUserToken", 1, "{\"gameId\":\"g2\",\"userToken\":\"tok\"}"));
        assertEquals("dev", answer("sakashoUserTokenGetDeviceName", game("g2")).getString("device_name"));
        assertEquals("tok", answer("sakashoUserTokenGetUserToken", game("g2")).getString("user_token"));
    }

    /** A token the server no longer knows is dropped, and the status reports a player to be created anew. */
    @Test
    public void staleTokenIsDropped() throws Exception {
        String game = start(true);
        // The token is set directly, so the server never issued it; the status then reports
        // is_created 2, and the stored token reads back as null.
        UnityHost.call("sakashoUserTokenSetUserToken", 1, "{\"gameId\":\"" + game + "\",\"userToken\":\"stale\"}");
        UnityHost.call("sakashoUserTokenSetDeviceName", 1, "{\"gameId\":\"" + game + "\",\"deviceName\":\"dev\"}");
        assertEquals(2, answer("sakashoUserTokenGetPlayerStatus", "{}").getInt("is_created"));
        assertTrue(answer("sakashoUserTokenGetUserToken", game(game)).isNull("user_token"));
    }

    /** In a release build the debug-only setters store nothing. */
    @Test
    public void debugOnlyCallsDoNothingInRelease() throws Exception {
        String game = start(false);
        // In release the setters still return 0 but store nothing, so CreatePlayerSession gets 404
        // and its echoed body has an empty player_tokens list.
        assertEquals(0, UnityHost.call("sakashoUserTokenSetUserToken", 1, "{\"gameId\":\"" + game + "\",\"userToken\":\"t\"}"));
        assertEquals(0, UnityHost.call("sakashoUserTokenSetDeviceName", 1, "{\"gameId\":\"" + game + "\",\"deviceName\":\"d\"}"));
        String refused = result("sakashoUserTokenCreatePlayerSession", "{}");
        assertTrue(refused, refused.startsWith("404 "));
        assertEquals(0, new JSONObject(refused.substring(4)).getJSONObject("body").getJSONArray("player_tokens").length());
    }

    /** A call answered 401 restores the session from the stored token and is sent once more. */
    @Test
    public void reLogin() throws Exception {
        UnityHost.start();
        // Before any player exists the friends call gets 401 with PLAYER_NOT_FOUND.
        String refused = result("sakashoFriendGetFriends", "{\"page\":1,\"ipp\":5}");
        assertTrue(refused, refused.startsWith("401 ") && refused.contains("\"message\":\"PLAYER_NOT_FOUND\""));
        int player = answer("sakashoUserTokenCreatePlayer", "{}").getInt("player_id");
        // The server is started anew after the player is created, so its log holds only what
        // follows ClearDeviceLoginData: the refused call, the session post and the repeated call.
        GameServer server = GameServer.start();
        assertEquals(0, UnityHost.call("sakashoUserTokenClearDeviceLoginData", 1, "{}"));
        assertEquals(player, answer("sakashoFriendGetFriends", "{\"page\":1,\"ipp\":5}").getInt("player_id"));
        List<String> seen = new ArrayList<String>();
        for (JSONObject r : server.received()) seen.add(r.getString("method") + " " + r.getString("path"));
        assertEquals("[GET /v1/friends, POST /v3/token/session, GET /v1/friends]", seen.toString());
    }

    @Test
    public void passphrase() throws Exception {
        GameCalls.start();
        // GetIndefinitePassphrase is answered with 604 UNSUPPORTED_API_CALLED.
        expect(new String[][] {
            {"sakashoPassphraseGetPassphrase", "{}", "POST /v2/passphrase"},
            {"sakashoPassphraseGetIndefinitePassphrase", "{}", "604 {\"error_code\":\"UNSUPPORTED_API_CALLED\"}"},
        });
    }

    @Test
    public void playerDataDelete() throws Exception {
        GameCalls.start();
        // Names are URL-encoded and comma-joined in the path, so b c becomes b+c; an empty list is
        // refused.
        expect(new String[][] {
            {"sakashoPlayerDataDeletePlayerData", "{\"names\":[\"a\",\"b c\"]}", "DELETE /v1/player/a,b+c"},
            {"sakashoPlayerDataDeletePlayerData", "{\"names\":[]}", ILLEGAL_ARGUMENT},
        });
    }

    @Test
    public void inventory() throws Exception {
        GameCalls.start();
        // Type -1 with a types list sends the list as type=1,2, while type 3 with an empty list
        // sends type=3; only_unreceived appears only when it is false.
        expect(new String[][] {
            {"sakashoInventoryGetInventoryRecords", "{\"ids\":[10,20]}", "GET /v1/inventories/10,20"},
            {"sakashoInventoryReceiveVirtualCurrencyFromInventory", "{\"ids\":[10]}", "PUT /v1/inventories/10"},
            {"sakashoInventoryGetInventories", "{\"page\":1,\"ipp\":20,\"onlyUnreceived\":false,\"type\":-1,\"types\":[1,2]}",
                "GET /v1/inventories?page=1&ipp=20&type=1,2&only_unreceived=false"},
            {"sakashoInventoryGetInventories", "{\"page\":1,\"ipp\":20,\"onlyUnreceived\":true,\"type\":3,\"types\":[]}",
                "GET /v1/inventories?page=1&ipp=20&type=3"},
            {"sakashoInventoryGetInventoryRecords", "{\"ids\":[]}", ILLEGAL_ARGUMENT},
        });
    }

    @Test
    public void assets() throws Exception {
        GameCalls.start();
        // The asset name is URL-encoded into the path: v 1 becomes v+1.
        expect(new String[][] {
            {"sakashoAssetGetAssetList", "{\"name\":\"v 1\"}", "GET /v2/assets/v+1"},
            {"sakashoAssetGetBaseUrl", "{}", "GET /v2/assets/url/base"},
        });
    }

    @Test
    public void loginBonus() throws Exception {
        GameCalls.start();
        // allPrizes true adds start=head to the query.
        expect(new String[][] {
            {"sakashoLoginBonusGetLoginBonuses", "{\"page\":1,\"ipp\":10}", "GET /v1/login_bonuses?page=1&ipp=10"},
            {"sakashoLoginBonusIncrementLoginCount", "{}", "POST /v1/login_bonuses"},
            {"sakashoLoginBonusGetLoginBonusStatuses", "{\"ids\":[1,2]}", "GET /v1/login_bonuses/1,2/status"},
            {"sakashoLoginBonusIncrementLoginCountIntArray", "{\"ids\":[3]}", "POST /v1/login_bonuses/3"},
            {"sakashoLoginBonusGetLoginBonusRecord", "{\"id\":5,\"page\":1,\"ipp\":10,\"allPrizes\":true}",
                "GET /v1/login_bonuses/5?page=1&ipp=10&start=head"},
            {"sakashoLoginBonusGetLoginBonusStatuses", "{\"ids\":[]}", ILLEGAL_ARGUMENT},
        });
    }

    @Test
    public void friends() throws Exception {
        GameCalls.start();
        // autoAcception is sent as the query auto_acception, and limits and favorites go in JSON
        // bodies; RefuseFriendsRequest reads its ids from player_ids. SetFriendsLimitAndSave sends
        // PATCH when replace is false and PUT when it is true, both with dont_delete=true, nests
        // the parsed playerData under player_saved_data, and answers 400 INVALID_JSON_DATA when
        // playerData is not JSON.
        expect(new String[][] {
            {"sakashoFriendGetFriends", "{\"page\":1,\"ipp\":10}", "GET /v1/friends?page=1&ipp=10"},
            {"sakashoFriendSendFriendRequest", "{\"id\":7,\"autoAcception\":true}", "POST /v1/friend_requests/7?auto_acception=true"},
            {"sakashoFriendGetReceivedRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/friend_requests/received_request?page=1&ipp=10"},
            {"sakashoFriendGetSentRequests", "{\"page\":2,\"ipp\":5}", "GET /v1/friend_requests/sent_request?page=2&ipp=5"},
            {"sakashoFriendAcceptFriendRequest", "{\"id\":7}", "PUT /v1/friend_requests/7/acception"},
            {"sakashoFriendRefuseFriendRequest", "{\"id\":8}", "PUT /v1/friend_requests/8/refusal"},
            {"sakashoFriendDeleteFriendRequest", "{\"id\":9}", "DELETE /v1/friend_requests/9"},
            {"sakashoFriendDeleteFriend", "{\"id\":7}", "DELETE /v1/friends/7"},
            {"sakashoFriendSetFriendsLimit", "{\"friendLimit\":50}", "PUT /v1/friends/limit {\"friend_limit\":50}"},
            {"sakashoFriendGetFriendsLimit", "{}", "GET /v1/friends/limit"},
            {"sakashoFriendSetFriendsFavoriteValue", "{\"playerIds\":[7,8],\"favorite\":1}", "PUT /v1/friends/7,8/favorite {\"favorite\":1}"},
            {"sakashoFriendRefuseFriendsRequest", "{\"player_ids\":[8,9]}", "PUT /v1/friend_requests/8,9/refusal"},
            {"sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"s 1\"],\"limit\":60,\"playerData\":\"{\\\"k\\\":1}\",\"replace\":false}",
                "PATCH /v1/player/s+1/friends/limit?dont_delete=true {\"friend_limit\":60,\"player_saved_data\":{\"k\":1}}"},
            {"sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"s\"],\"limit\":60,\"playerData\":\"{}\",\"replace\":true}",
                "PUT /v1/player/s/friends/limit?dont_delete=true {\"friend_limit\":60,\"player_saved_data\":{}}"},
            {"sakashoFriendSetFriendsLimitAndSave", "{\"names\":[\"s\"],\"limit\":60,\"playerData\":\"x\",\"replace\":true}",
                "400 {\"error_code\":\"INVALID_JSON_DATA\"}"},
        });
    }

    @Test
    public void messageQueue() throws Exception {
        GameCalls.start();
        // message is a JSON string inside the argument and reaches the server parsed, as the
        // object {"m":1}.
        String message = "\"message\":\"{\\\"m\\\":1}\"";
        // Argument keys reach the body in snake case. DeleteMessageQueuesAndSave sends
        // playerSaveData as the whole body, and a message that is not JSON gets 400
        // MESSAGE_JSON_PARSE_ERROR.
        expect(new String[][] {
            {"sakashoMessageQueueSendMessageQueues", "{\"playerIds\":[7]," + message + ",\"label\":3,\"expiredAt\":\"2030-01-01\",\"serverDeleteFlag\":true}",
                "POST /v1/message_queues {\"player_ids\":[7],\"message\":{\"m\":1},\"label\":3,\"expired_at\":\"2030-01-01\",\"server_delete_flag\":true}"},
            {"sakashoMessageQueueGetMessageQueues", "{\"ipp\":20,\"label\":3}", "GET /v1/message_queues?ipp=20&label=3"},
            {"sakashoMessageQueueDeleteMessageQueues", "{\"ids\":[1,2]}", "DELETE /v1/message_queues/1,2"},
            {"sakashoMessageQueueDeleteMessageQueuesAndSave", "{\"ids\":[1],\"names\":[\"s\"],\"playerSaveData\":\"{\\\"k\\\":2}\"}",
                "PUT /v1/player/s/message_queues/1?dont_delete=true {\"k\":2}"},
            {"sakashoMessageQueueSendMessageQueues", "{\"playerIds\":[7],\"message\":\"x\",\"serverDeleteFlag\":true}",
                "400 {\"error_code\":\"MESSAGE_JSON_PARSE_ERROR\"}"},
        });
        // The token goes in the X-Sakasho-CDRFToken header, not the body, and since no label or
        // expiredAt is given here, neither appears in the body.
        JSONObject saved = answer("sakashoMessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[7]," + message
                + ",\"serverDeleteFlag\":false,\"names\":[\"s\"],\"playerSaveData\":\"{}\",\"token\":\"cdrf\"}");
        assertEquals("PUT /v1/player/s/message_queues/send cdrf {\"player_ids\":[7],\"message\":{\"m\":1},"
                + "\"server_delete_flag\":false,\"player_save_data\":{}}", saved.getString("method") + " "
                + saved.getString("path") + " " + saved.getJSONObject("headers").getString("X-Sakasho-CDRFToken") + " "
                + saved.get("body"));
    }

    @Test
    public void rankings() throws Exception {
        GameCalls.start();
        // Type picks the path segment: 1 gives friend_around for RanksAroundSelf and 0 gives top
        // for GetTopRanks, while type 2 for GetTopRanks ends in 600 INTERNAL_CLIENT_ERROR. Unique
        // keys are URL-encoded like names. sortOrderByTargetId 2 gives sort_by_target_id=desc, and
        // 3 is refused as an illegal argument.
        expect(new String[][] {
            {"sakashoRankingGetRankings", "{}", "GET /v1/rankings"},
            {"sakashoRankingGetRankingRecord", "{\"id\":4}", "GET /v1/rankings/4"},
            {"sakashoRankingGetRanksAroundSelf", "{\"id\":4,\"type\":1,\"from\":-2,\"to\":2}", "GET /v1/rankings/4/rank/friend_around?from=-2&to=2"},
            {"sakashoRankingGetTopRanks", "{\"id\":4,\"type\":0,\"page\":1,\"ipp\":10}", "GET /v1/rankings/4/rank/top?page=1&ipp=10"},
            {"sakashoRankingUpdateRankingScore", "{\"id\":4,\"score\":12.5,\"extra\":\"x\"}", "POST /v1/rankings/4 {\"score\":12.5,\"extra\":\"x\"}"},
            {"sakashoRankingClaimRankingRewards", "{\"id\":4}", "PUT /v1/rankings/4/rewards"},
            {"sakashoRankingGetRankingRecordsByKeys", "{\"keys\":[\"a\",\"b c\"]}", "GET /v1/ranking_masters/a,b+c"},
            {"sakashoRankingGetMyRanks", "{\"uniqueKeys\":[\"a\"]}", "GET /v1/multi_rankings/rank/self?unique_keys=a"},
            {"sakashoRankingGetTopRanks", "{\"id\":4,\"type\":2,\"page\":1,\"ipp\":10}",
                "600 {\"error_code\":\"INTERNAL_CLIENT_ERROR\",\"error_detail\":{\"message\":\"Type is not allowed: 2\"}}"},
            {"sakashoRegularRankingGetRegularRankingCategories", "{\"page\":1,\"ipp\":10}", "GET /v1/regular_ranking/categories?page=1&ipp=10"},
            {"sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c 1\",\"sortOrderByTargetId\":2,\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c+1?page=1&ipp=10&sort_by_target_id=desc"},
            {"sakashoRegularRankingGetRegularRankingTopRanks", "{\"categoryId\":\"c\",\"targetId\":\"t\",\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c/t?page=1&ipp=10"},
            {"sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{\"categoryId\":\"c\",\"targetId\":\"t\",\"from\":-1,\"to\":1,\"playerId\":5}",
                "GET /v1/regular_ranking/categories/c/t/around?from=-1&to=1&player_id=5"},
            {"sakashoRegularRankingGetRegularRankings", "{\"categoryId\":\"c\",\"sortOrderByTargetId\":3,\"page\":1,\"ipp\":10}", ILLEGAL_ARGUMENT},
        });
    }
}
