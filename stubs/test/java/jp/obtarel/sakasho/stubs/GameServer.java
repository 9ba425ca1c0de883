// Stand-in for the game server (HTTPS on this machine): the real server cannot be had here.
package jp.obtarel.sakasho.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Answers every request with JSON that echoes it (method, path, query, decoded body) and the X-Sakasho-Reqid
 * header the client verifies. Players, tokens and sessions are kept so that the token paths answer what the
 * client reads, and every other API path asks for the session cookie (401 SESSION_NOT_FOUND without it).
 * Listens on localhost:18443, the API base URL of the settings (res/values/strings.xml). It speaks plain HTTP/1.1
 * over TLS itself (one request a connection), because the client matches header names with their exact case.
 */
public final class GameServer {

    public static final int PORT = 18443;

    private static GameServer running;

    private final SSLServerSocket server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final AtomicInteger counter = new AtomicInteger();
    private final Map<String, Integer> playerByToken = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> playerBySession = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> passphrases = new ConcurrentHashMap<String, Integer>();
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The game settings a new session carries. */
    public final JSONObject settings = new JSONObject();

    private GameServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = GameServer.class.getResourceAsStream("/standin-server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket socket = null;
        for (long end = System.currentTimeMillis() + 600000; socket == null; ) {
            try {
                socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getByName("localhost"));
            } catch (java.net.BindException busy) {
                // another run on this machine holds the port: wait for it
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(1000);
            }
        }
        server = socket;
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        settings.put("android_game_base64_encoded_public_key",
                Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded()));
        settings.put("android_gms_sender_id", "standin-sender");
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    workers.execute(() -> handle(client));
                } catch (Exception e) {
                    return;
                }
            }
        }, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** One request of a connection, as read off the socket. */
    public static final class Exchange {
        public String method;
        public URI uri;
        public JSONObject query;
        public Object body;
        public Integer playerId;
        public final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
        public final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();

        public String header(String name) {
            for (Map.Entry<String, String> h : requestHeaders.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name)) return h.getValue();
            }
            return null;
        }
    }

    /** Starts the server once for the process, and forgets what earlier runs received. */
    public static synchronized GameServer start() throws Exception {
        if (running == null) running = new GameServer();
        running.received.clear();
        return running;
    }

    /** The requests received so far, each as the echo it was answered with. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<JSONObject>(received);
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Exchange exchange = new Exchange();
            String[] requestLine = readLine(in).split(" ");
            exchange.method = requestLine[0];
            exchange.uri = new URI(requestLine[1]);
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                // A header name sent twice keeps only its last value here, whereas HTTP treats
                // repeated fields as one list of values.
                exchange.requestHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            String length = exchange.header("Content-Length");
            // The body is read only by Content-Length, so a body sent with chunked
            // Transfer-Encoding is taken as empty here, whereas an HTTP/1.1 server must accept
            // chunked request bodies.
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            in.readFully(body);

            JSONObject answer = new JSONObject();
            String override = exchange.header("X-HTTP-Method-Override");
            String path = exchange.uri.getRawPath();
            String query = exchange.uri.getRawQuery();
            answer.put("method", override != null ? override : exchange.method);
            answer.put("path", path);
            JSONObject params = new JSONObject();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            answer.put("query", params);
            exchange.query = params;
            Object requestBody = null;
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                try {
                    requestBody = new JSONTokener(text).nextValue();
                } catch (Exception e) {
                    requestBody = text;
                }
                answer.put("body", requestBody);
            }
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, String> h : exchange.requestHeaders.entrySet()) {
                if (h.getKey().toLowerCase().startsWith("x-")) headers.put(h.getKey(), h.getValue());
            }
            answer.put("headers", headers);
            received.add(answer);

            String reqid = params.optString("_reqid", null);
            if (reqid != null) {
                exchange.responseHeaders.put("X-Sakasho-Reqid",
                        Base64.getEncoder().encodeToString(reqid.getBytes(StandardCharsets.UTF_8)));
            }
            exchange.responseHeaders.put("Content-Type", "application/json");
            int status = answerFor(exchange, path, requestBody, answer);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
            for (Map.Entry<String, String> h : exchange.responseHeaders.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            // Each connection carries one request and is closed after the answer, whereas HTTP/1.1
            // keeps connections open unless asked otherwise.
            head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream os = s.getOutputStream();
            os.write(head.toString().getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(DataInputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) break;
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The answers of one area: the fields the client reads from the paths of that area, computed from the request.
     * Each area's class sits beside this one; the first that knows the path answers.
     */
    public interface Answers {
        /** Adds to the answer what the client reads; returns the HTTP status, or 0 where the path is not this area's. */
        int answer(GameServer server, Exchange exchange, String path, JSONObject answer) throws Exception;
    }

    private static final Answers[] AREAS = {
        new PaymentAnswers(), new AdAnswers(), new SocialAnswers(), new LogAnswers(), new SupportSiteAnswers()
    };

    /** Adds what the client reads from the answer of the token and session paths; returns the status. */
    private int answerFor(Exchange exchange, String path, Object body, JSONObject answer) throws Exception {
        JSONObject json = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        exchange.body = body;
        exchange.playerId = playerBySession.get(sessionOf(exchange));
        for (Answers area : AREAS) {
            int status = area.answer(this, exchange, path, answer);
            if (status != 0) return status;
        }
        String activeGameId = exchange.header("X-Sakasho-Active-Gameid");
        if (activeGameId == null) activeGameId = exchange.header("X-Sakasho-Gameid");
        answer.put("SAKASHO_CURRENT_DATE_TIME", (int) (System.currentTimeMillis() / 1000L));
        if (path.startsWith("/v1/token/") || path.startsWith("/v2/token/")) {
            int playerId;
            if (path.endsWith("/passphrase_with_player_id")) {
                Integer owner = passphrases.get(json.optString("passphrase"));
                if (owner == null || owner != json.optInt("original_player_id")) {
                    answer.put("error_code", "PLAYER_NOT_FOUND");
                    return 404;
                }
                playerId = owner;
            } else if (path.endsWith("/debug_switch_player")) {
                playerId = json.optInt("original_player_id");
            } else {
                playerId = counter.incrementAndGet();
            }
            String token = hex(sha256(json.optString("device_name") + ":" + counter.incrementAndGet()));
            playerByToken.put(token, playerId);
            answer.put("player_token", token);
            answer.put("active_game_id", activeGameId);
            return 200;
        }
        if (path.equals("/v3/token/session") || path.equals("/v3/token/activate_device")) {
            JSONArray tokens = json.optJSONArray("player_tokens");
            if (tokens == null || tokens.length() == 0) {
                answer.put("error_code", "PLAYER_NOT_FOUND");
                return 404;
            }
            for (int i = 0; i < tokens.length(); i++) {
                JSONObject t = tokens.getJSONObject(i);
                Integer playerId = playerByToken.get(t.optString("player_token"));
                if (playerId != null) {
                    if (path.endsWith("/activate_device")) return 200;
                    String session = hex(sha256(t.optString("player_token") + ":" + counter.incrementAndGet()));
                    playerBySession.put(session, playerId);
                    exchange.responseHeaders.put("Set-Cookie", "player_session_id=" + session + "; Path=/");
                    answer.put("player_id", playerId);
                    answer.put("player_account_status", 0);
                    answer.put("active_game_id", activeGameId);
                    answer.put("setting", settings);
                    return 200;
                }
            }
            answer.put("error_code", "INVALID_PLAYER_TOKEN");
            answer.put("error_detail", new JSONObject().put("active_game_id", activeGameId));
            return 400;
        }
        Integer playerId = exchange.playerId;
        if (playerId == null) {
            answer.put("error_code", "SESSION_NOT_FOUND");
            return 401;
        }
        answer.put("player_id", playerId);
        if (path.equals("/v1/status")) answer.put("is_created", 1);
        if ("true".equals(exchange.query.optString("with_compression"))) {
            // each master named in the path (or the glob) comes gzipped and base64-encoded, as the client inflates it
            String names = exchange.query.has("q") ? exchange.query.getString("q") : path.substring(path.lastIndexOf('/') + 1);
            JSONObject masters = new JSONObject();
            for (String name : names.split(",")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(new JSONObject().put("master", name).put("player_id", playerId).toString().getBytes(StandardCharsets.UTF_8));
                }
                masters.put(name, new JSONObject().put("base64_gzipped_data", Base64.getEncoder().encodeToString(zipped.toByteArray())));
            }
            answer.put("masters", masters);
            exchange.responseHeaders.put("X-Sakasho-Compression", "true");
        }
        if (path.equals("/v2/passphrase")) {
            String passphrase = hex(sha256("passphrase:" + playerId + ":" + counter.incrementAndGet())).substring(0, 12);
            passphrases.put(passphrase, playerId);
            answer.put("passphrase", passphrase);
        }
        return 200;
    }

    private static String sessionOf(Exchange exchange) {
        String cookies = exchange.header("Cookie");
        if (cookies == null) return "";
        for (String cookie : cookies.split(";")) {
            String c = cookie.trim();
            if (c.startsWith("player_session_id=")) return c.substring("player_session_id=".length());
        }
        return "";
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
