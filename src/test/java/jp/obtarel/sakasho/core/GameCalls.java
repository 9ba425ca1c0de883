package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import java.util.Iterator;

import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;

/**
 * Test helper for the game feature tests (raid bosses, guilds, shared resources, GvG, ...). It calls bridge
 * methods as Unity does and reads back the request that the stand-in server echoed into each result.
 */
final class GameCalls {

    /**
     * Results have the form "status json". These are the error results the feature tests expect.
     */
    static final String ILLEGAL_ARGUMENT = "602 {\"error_code\":\"ILLEGAL_ARGUMENT\"}";
    static final String INVALID_JSON =
            "600 {\"error_code\":\"INTERNAL_CLIENT_ERROR\",\"error_detail\":{\"message\":\"System error: Invalid JSON\"}}";
    static final String INVALID_JSON_DATA = "400 {\"error_code\":\"INVALID_JSON_DATA\"}";

    /**
     * Static, so ids keep rising across tests in the same JVM. The first id is 1001.
     */
    private static int callbackId = 1000;
    private static GameServer server;

    private GameCalls() { }

    /** Starts the SDK as the host does, then makes a player, so that the calls carry a session. */
    static void start() throws Exception {
        UnityHost.start();
        assertTrue(result("sakashoUserTokenCreatePlayer", "{}").startsWith("200 "));
        // The server field is set here because expect() uses it to count requests.
        server = GameServer.start();
    }

    /** Calls one bridge method with a fresh callback id and waits for its result: "status json". */
    static String result(String method, String json) throws Exception {
        int id = ++callbackId;
        Object token = UnityHost.call(method, id, json);
        // A token of 0 or less means the bridge refused the call.
        assertTrue(method + " returned " + token, (Integer) token > 0);
        String result = UnityHost.await(id);
        // A null result means no result arrived for this id.
        assertNotNull(method + " got no result", result);
        return result;
    }

    /** The request that reached the server, as "METHOD path?query body", read from the call's echoed result. */
    static String sent(String method, String json) throws Exception {
        String result = result(method, json);
        assertTrue(method + ": " + result, result.startsWith("200 "));
        // Strips the leading "200 ".
        JSONObject echo = new JSONObject(result.substring(4));
        JSONObject query = echo.getJSONObject("query");
        // _reqid differs on each call, so it is dropped to keep the expected strings fixed.
        query.remove("_reqid");
        StringBuilder sb = new StringBuilder(echo.getString("method")).append(' ').append(echo.getString("path"));
        String sep = "?";
        // After the first key the separator turns to "&". Example: "GET
        // /v1/inquiry?page=1&ipp=10". Values are printed as echoed, without encoding them again.
        for (Iterator<String> keys = query.keys(); keys.hasNext(); sep = "&") {
            String key = keys.next();
            sb.append(sep).append(key).append('=').append(query.getString(key));
        }
        // Requests without a body, such as GETs, end after the path and query.
        if (echo.has("body")) sb.append(' ').append(echo.get("body"));
        return sb.toString();
    }

    /**
     * Runs each row {bridge method, arguments, expected request}, or {..., expected error result}: an error
     * reaches Unity without any request reaching the server.
     */
    static void expect(String[][] rows) throws Exception {
        for (String[] row : rows) {
            // An expected request starts with an HTTP method, and an error result starts with its
            // status digits (e.g. "602 ...").
            boolean error = Character.isDigit(row[2].charAt(0));
            int seen = server.received().size();
            String actual = error ? result(row[0], row[1]) : sent(row[0], row[1]);
            assertEquals(row[0] + " " + row[1], row[2], actual);
            // The request count must not change, which shows the error was raised locally.
            if (error) assertEquals(row[0] + " sent a request", seen, server.received().size());
        }
    }
}
