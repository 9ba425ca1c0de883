package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.net.CookieStore;
import java.util.List;

import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The system calls: lifecycle, active game id, logger, the client state, and the settings of a new session. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        UnityHost.start();
        server = GameServer.start();
    }

    @After
    public void tearDown() throws Exception {
        UnityHost.call("sakashoSystemFinish");
    }

    @Test
    public void systemJobs() throws Exception {
        // Before any SetActiveGameId call, the connecting id is the one left by the host's
        // initialization.
        assertEquals("12025677", UnityHost.call("sakashoSystemGetConnectingGameId"));
        UnityHost.call("sakashoSystemSetActiveGameId", "777");
        assertEquals("777", UnityHost.call("sakashoSystemGetConnectingGameId"));
        UnityHost.call("sakashoSystemSetLogger", true);
        UnityHost.call("sakashoSystemPause");
        UnityHost.call("sakashoSystemResume");

        UnityHost.call("sakashoUserTokenCreatePlayer", 1, "{}");
        // await(1) returns the "status json" result for callback id 1, so the prefix "200 " means
        // the call answered status 200.
        assertTrue(UnityHost.await(1).startsWith("200 "));
        List<JSONObject> received = server.received();
        // The id must be set before the player is created, because this checks the first request
        // the server received.
        assertEquals("777", received.get(0).getJSONObject("headers").getString("X-Sakasho-Active-Gameid"));

        // After a player is created, the first cookie in the request's store is the player
        // session.
        CookieStore cookies = (CookieStore) UnityHost.call("createSakashoRequest");
        assertEquals("player_session_id", cookies.getCookies().get(0).getName());
        UnityHost.call("sakashoSystemSetLogger", false);
    }

    @Test
    public void newSessionHandsTheGameSettingsToTheSdk() throws Exception {
        UnityHost.call("sakashoUserTokenCreatePlayer", 1, "{}");
        assertNotNull(UnityHost.await(1));
        // The key is checked only after await, because the SDK receives the settings with the new
        // session.
        assertEquals(server.settings.getString("android_game_base64_encoded_public_key"), SakashoSystem.getBillingPublicKey());
    }
}
