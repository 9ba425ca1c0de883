/*
 * Tests drive the bridge through UnityHost by method name, a numeric call id and a JSON argument,
 * then read the string that reached Unity for that id: a three-digit status, one space, then JSON.
 * A GameServer started before each test echoes every request back, so assertions read the path,
 * method, headers, query and body the client built, and server.received() lists the requests it
 * saw. Each test starts the SDK in setUp and calls sakashoSystemFinish in tearDown. Tests that
 * need a player call login first, since without a stored player token a call ends in
 * SESSION_NOT_FOUND.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.TestCrash;
import unnamed.ResponseHeader;

/** The request pipeline: master data, information and player data from the bridge to Unity, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    /**
     * Reassigned in unauthorizedCallRestoresTheSessionOrFails, so paths() there reads only the new
     * server's requests, as the asserts on indexes 0 to 2 require.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        UnityHost.start();
        server = GameServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that already finished and restarted the SDK
        // themselves.
        UnityHost.call("sakashoSystemFinish");
    }

    /**
     * Sends the call under the given id and waits via UnityHost.await for that same id; a null
     * answer fails the test with the method name instead of returning null.
     */
    private static String result(int id, String method, String json) throws Exception {
        UnityHost.call(method, id, json);
        String result = UnityHost.await(id);
        assertNotNull(method + " got no answer", result);
        return result;
    }

    /** Calls a bridge method and returns the server's echo that reached Unity with status 200. */
    private static JSONObject ok(int id, String method, String json) throws Exception {
        String result = result(id, method, json);
        // Any status other than 200 fails with the whole result as the message; substring(4) drops
        // the three digits and the space, so "200 {...}" yields "{...}".
        assertTrue(result, result.startsWith("200 "));
        return new JSONObject(result.substring(4));
    }

    private static void login() throws Exception {
        // Uses id 1, so every test that logs in numbers its own calls from 2 up.
        ok(1, "sakashoUserTokenCreatePlayer", "{}");
    }

    /**
     * Collects the path of each request the current server echoed, in the order received() returns
     * them.
     */
    private List<String> paths() throws Exception {
        List<String> paths = new ArrayList<String>();
        for (JSONObject request : server.received()) paths.add(request.getString("path"));
        return paths;
    }

    @Test
    public void masterDataJobs() throws Exception {
        login();
        // Two names give one object keyed by master name; the echo puts each name in data.master,
        // so "cards" under the key cards shows that each name got its own entry.
        JSONObject masters = ok(2, "sakashoMasterGetMasters", "{\"names\":[\"items\",\"cards\"]}").getJSONObject("masters");
        assertEquals("cards", masters.getJSONObject("cards").getJSONObject("data").getString("master"));
        // A single id follows /single/ in the path, while a list is comma-joined after /multiple/:
        // ids [3,7] give 3,7.
        assertEquals("/v4/master/items/single/5", ok(3, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":5}").getString("path"));
        assertEquals("/v4/master/items/multiple/3,7", ok(4, "sakashoMasterGetMasterRecords", "{\"name\":\"items\",\"ids\":[3,7]}").getString("path"));
        // The numeric label reaches the server as a query string, so it is compared as "2".
        assertEquals("2", ok(5, "sakashoMasterGetDistributionSchedulesInternal", "{\"label\":2}").getJSONObject("query").getString("label"));
        JSONObject glob = ok(6, "sakashoMasterGetMastersWithGlob", "{\"query\":\"item*\",\"onlyPermitted\":true}");
        // onlyPermitted is sent as only_permitted=true in the query, and the glob item* is used
        // unchanged as the key in masters.
        assertEquals("true", glob.getJSONObject("query").getString("only_permitted"));
        assertEquals("item*", glob.getJSONObject("masters").getJSONObject("item*").getJSONObject("data").getString("master"));
    }

    @Test
    public void informationJobs() throws Exception {
        login();
        assertEquals("20", ok(2, "sakashoInformationGetInformation", "{\"page\":2,\"ipp\":20}").getJSONObject("query").getString("ipp"));
        assertEquals("/v2/information/42", ok(3, "sakashoInformationGetInformationRecord", "{\"id\":42}").getString("path"));
        // Unique keys are URL-encoded before joining: the space in "a b" becomes +, and a comma
        // separates keys, giving a+b,c.
        assertEquals("/v2/information/key/a+b,c", ok(4, "sakashoInformationGetInformationRecords", "{\"uniqueKeys\":[\"a b\",\"c\"]}").getString("path"));
    }

    @Test
    public void playerDataJobs() throws Exception {
        login();
        // withToken true is sent as with_token=1, not as true.
        assertEquals("1", ok(2, "sakashoPlayerDataLoadPlayerData", "{\"names\":[\"save\"],\"withToken\":true}").getJSONObject("query").getString("with_token"));

        // With replace true the save goes out as PUT; the token travels in the X-Sakasho-CDRFToken
        // header, and playerData, itself a JSON string, is sent parsed as the body, so hp comes
        // back as the number 3.
        JSONObject put = ok(3, "sakashoPlayerDataSavePlayerData", "{\"names\":[\"save\"],\"playerData\":\"{\\\"hp\\\":3}\",\"replace\":true,\"token\":\"t1\"}");
        assertEquals("PUT", put.getString("method"));
        assertEquals("t1", put.getJSONObject("headers").getString("X-Sakasho-CDRFToken"));
        assertEquals(3, put.getJSONObject("body").getInt("hp"));

        // With replace false the X-HTTP-Method-Override header says PATCH, and inventoryIds are
        // added to the path; 5000000000 is above the int range, so it only comes out unchanged if
        // the id is carried as a long.
        JSONObject patch = ok(4, "sakashoPlayerDataSavePlayerData", "{\"names\":[\"save\"],\"playerData\":\"{}\",\"replace\":false,\"inventoryIds\":[5000000000]}");
        assertEquals("PATCH", patch.getJSONObject("headers").getString("X-HTTP-Method-Override"));
        assertEquals("/v1/player/save/inventories/5000000000", patch.getString("path"));

        // equalTo is sent as query=bob, and order 5 comes out as order_by_updated_at=1.
        JSONObject search = ok(5, "sakashoPlayerDataSearchForPlayer", "{\"key\":\"name\",\"equalTo\":\"bob\",\"onlyFriends\":false,"
                + "\"excludeAccountBan\":true,\"order\":5,\"page\":1,\"ipp\":10}").getJSONObject("query");
        assertEquals("bob", search.getString("query"));
        assertEquals("1", search.getString("order_by_updated_at"));
        // Both the player ids and the names are in the path: ids [1,2], then the name save.
        assertEquals("/v1/player/1,2/save", ok(6, "sakashoPlayerDataGetPlayerData", "{\"ids\":[1,2],\"names\":[\"save\"]}").getString("path"));
    }

    @Test
    public void aStoredCookieThatIsNotBase64IsSkipped() throws Exception {
        // The bad entry is written between finish and start, so the restarted SDK finds it in its
        // cookie preferences; the only check is that login still gets 200.
        UnityHost.call("sakashoSystemFinish");
        RuntimeEnvironment.getApplication().getSharedPreferences("SakashoCookieStore", 0).edit()
                .putString("https://localhost|player_session_id|localhost|/", "not base64!").commit();
        UnityHost.start();
        login();
    }

    @Test
    public void testCrashCrashes() {
        // The crash helper must end in StackOverflowError.
        assertThrows(StackOverflowError.class, TestCrash::TestCrash);
    }

    @Test
    public void badInputEndsWithTheClientsOwnErrorAndNoRequest() throws Exception {
        // An empty names list gets status 602 with ILLEGAL_ARGUMENT, and an argument that is not
        // JSON gets a System error answer.
        assertTrue(result(2, "sakashoMasterGetMasters", "{\"names\":[]}").startsWith("602 {\"error_code\":\"ILLEGAL_ARGUMENT\""));
        assertTrue(result(3, "sakashoInformationGetInformation", "not json").contains("System error: Invalid JSON"));
        // a search needs exactly one condition
        assertTrue(result(4, "sakashoPlayerDataSearchForPlayer", "{\"key\":\"k\",\"equalTo\":\"a\",\"stringStartsWith\":\"b\","
                + "\"onlyFriends\":false,\"excludeAccountBan\":false,\"order\":0,\"page\":1,\"ipp\":1}").startsWith("602 "));
        // No login was made and none of the three bad calls may reach the server, so the count
        // must be zero.
        assertEquals(0, server.received().size());
    }

    @Test
    public void cancelledCallNeverReachesUnity() throws Exception {
        login();
        // The call returns a token used to cancel it; the request still reaches the server, as the
        // last assert shows, but its answer under id 7 must never be passed to Unity.
        int token = (Integer) UnityHost.call("sakashoMasterGetMasterRecord", 7, "{\"name\":\"items\",\"id\":1}");
        UnityHost.call("sakashoSystemCancelAPICall", token);
        // Waiting for a later call on the same path gives the cancelled one time to come back
        // before sentMessages is checked.
        ok(8, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":2}");
        for (String message : UnityPlayer.sentMessages()) assertFalse(message, message.startsWith("SakashoPlatform.OnResult: 7 "));
        assertTrue(paths().contains("/v4/master/items/single/1"));
    }

    @Test
    public void unauthorizedCallRestoresTheSessionOrFails() throws Exception {
        // no player token stored: the session cannot be restored
        assertTrue(result(2, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":1}").contains("\"error_code\":\"SESSION_NOT_FOUND\""));

        login();
        // With the session cleared but the player token kept, and a fresh server, the next call is
        // refused once; the client then posts to /v3/token/session and sends the same request
        // again, so the log reads original, session, original.
        SakashoRequest.clearSession();
        server = GameServer.start();
        ok(3, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":1}");
        List<String> paths = paths();
        assertEquals("/v3/token/session", paths.get(1));
        assertEquals(paths.get(0), paths.get(2));
    }

    @Test
    public void responseWithoutReqidIsRefused() throws Exception {
        // A hand-built response with no headers at all must turn into a 603 NETWORK_ERROR for call
        // 9.
        new CookedResponseDelegate(new PlatformDelegate(9, 0)).onResponse(200, new ResponseHeader[0], "{}".getBytes("UTF-8"));
        assertTrue(UnityHost.await(9).startsWith("603 {\"error_code\":\"NETWORK_ERROR\""));
    }

    @Test
    public void serverNotInThePinnedKeystoreIsRefused() throws Exception {
        // An empty BKS keystore holds no certificate, so after the initialize below nothing
        // matches the local server's certificate.
        KeyStore empty = KeyStore.getInstance("BKS");
        empty.load(null, null);
        ByteArrayOutputStream bks = new ByteArrayOutputStream();
        empty.store(bks, "<keystore-password>".toCharArray());
        SakashoRequest.initialize(SakashoSystem.getActivity(), "12025677", "test", SakashoSystem.getDeviceData(),
                "https://localhost:" + GameServer.PORT, bks.toByteArray());

        // The TLS check fails before any request is handled, so the server records nothing and the
        // call ends as 603 NETWORK_ERROR.
        assertTrue(result(2, "sakashoMasterGetMasterRecord", "{\"name\":\"items\",\"id\":1}").startsWith("603 {\"error_code\":\"NETWORK_ERROR\""));
        assertEquals(0, server.received().size());
    }
}
