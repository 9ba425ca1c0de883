/*
 * Builds the HTTP transport from a BKS keystore. The keystore becomes a pinned SSL socket factory,
 * and an HttpApi sends every request through HttpURLConnection with it. Default headers and the
 * user agent are merged with each call's headers. The prepared connection is then handed to an
 * HttpUrlTask together with the callback. Cookies go through a process-wide CookieManager whose
 * store mirrors each cookie into SharedPreferences, so the session cookie outlives the process;
 * initCookies must run before getSessionId or clearSession, because the store is null until then.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * The transport above Lollipop: HttpURLConnection run in an HttpUrlTask, TLS pinned to the
 * certificates of the SDK's BKS keystore, cookies kept across starts in the app's preferences.
 */
public class LollipopHttpClientFactory extends HttpApiFactory
{
    @Override
    public final HttpApi createHttpClient(Context context, byte[] keyStoreData)
        throws KeyManagementException, UnrecoverableKeyException,
               NoSuchAlgorithmException, KeyStoreException,
               CertificateException, IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(keyStoreData);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // KEYSTORE_PASSWORD unlocks the keystore bytes. A wrong password or bytes that are not BKS
        // fail here with IOException or CertificateException, before any SSLContext exists.
        keyStore.load(in, KEYSTORE_PASSWORD);

        // Only the certificates of this keystore are trusted.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom leaves the
        // platform's default source in place.
        sslContext.init(null, new TrustManager[] { new KeyStoreTrustManager(keyStore) }, null);

        // One socket factory is shared by every request this instance sends.
        return new UrlConnectionHttpApi(sslContext.getSocketFactory());
    }

    /**
     * Header state is guarded by the instance lock, because setters may run on any thread while
     * send reads the state.
     */
    static final class UrlConnectionHttpApi implements HttpApi
    {
        /** Same as the legacy transport's socket timeout. */
        private static final int TIMEOUT_MS = 10000;

        private final SSLSocketFactory socketFactory;
        private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
        private String userAgent;
        private CookieStore cookieStore;

        UrlConnectionHttpApi(SSLSocketFactory socketFactory)
        {
            this.socketFactory = socketFactory;
        }

        @Override
        public final void initCookies(Context context)
        {
            cookieStore = new PersistentHttpCookieStore(context);
            // Setting the default handler is process-wide. From here on every HttpURLConnection in
            // the app, not only this transport's, reads and stores cookies through this store.
            CookieHandler.setDefault(new CookieManager(cookieStore, null));
        }

        @Override
        public final synchronized void addHeader(String header, String value)
        {
            defaultHeaders.put(header, value);
        }

        @Override
        public final synchronized void setUserAgent(String userAgent)
        {
            this.userAgent = userAgent;
        }

        @Override
        public final void get(String url, Map<String, String> headerMap, HttpResponseCallback handler)
        {
            send("GET", url, headerMap, null, handler);
        }

        @Override
        public final void post(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler)
        {
            send("POST", url, headerMap, entity, handler);
        }

        @Override
        public final void put(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler)
        {
            send("PUT", url, headerMap, entity, handler);
        }

        @Override
        public final void delete(String url, Map<String, String> headerMap, HttpResponseCallback handler)
        {
            send("DELETE", url, headerMap, null, handler);
        }

        private void send(String method, String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler)
        {
            List<ResponseHeader> sent = new ArrayList<ResponseHeader>();
            // The defaults are copied under the lock so the loop never sees a half-updated map.
            // The order is defaults, user agent, call headers, then content type. Because
            // setRequestProperty replaces an earlier value, later entries win: a default "X-A: 1"
            // with a call header "X-A: 2" sends "2".
            synchronized (this) {
                for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                    sent.add(new ResponseHeader(entry.getKey(), entry.getValue()));
                }
                if (userAgent != null) {
                    sent.add(new ResponseHeader("User-Agent", userAgent));
                }
            }
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                sent.add(new ResponseHeader(entry.getKey(), entry.getValue()));
            }
            byte[] body = null;
            if (entity != null) {
                body = entity.getBody();
                // Added last, so the entity's content type overrides a Content-Type given in
                // headerMap.
                sent.add(new ResponseHeader("Content-Type", entity.getContentType()));
            }
            // This array, which may hold both copies of a repeated name, is what the callback
            // later sees as the sent headers.
            ResponseHeader[] headers = sent.toArray(new ResponseHeader[0]);

            HttpURLConnection connection;
            try {
                // Opening does not connect. The only failure caught here is IOException, which
                // includes a malformed URL. It is answered with status 0, which RequestCallback
                // turns into NETWORK_ERROR.
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Only HTTPS connections carry a socket factory; for them the pinned one replaces
                // the default.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                }
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                for (ResponseHeader header : headers) {
                    // Entries with a null value are skipped rather than sent, for example a null
                    // content type.
                    if (header.value != null) {
                        connection.setRequestProperty(header.name, header.value);
                    }
                }
                // Output is enabled only when there is a body, so GET and DELETE, which always
                // pass null, never write one.
                connection.setDoOutput(body != null);
            } catch (IOException e) {
                SakashoSystem.isLogEnabled();
                handler.onFailure(0, headers, null, e);
                return;
            }

            // No bytes have gone out yet. The task receives the configured connection and a
            // request bundling the callback, the sent headers and the body.
            new HttpUrlTask(connection, new HttpUrlRequest(handler, headers, body)).execute();
        }

        @Override
        public final Object getCookieStore()
        {
            return cookieStore;
        }

        @Override
        public final String getSessionId()
        {
            // The search is by cookie name only, across every URI in the store. It returns the
            // first match, or null if there is none.
            for (HttpCookie cookie : cookieStore.getCookies()) {
                if ("player_session_id".equals(cookie.getName())) {
                    try {
                        // The stored value is URL-encoded, so for example "a%3Db" comes back as
                        // "a=b".
                        return URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this branch is never reached.
                        throw new RuntimeException("Can't happen!", e);
                    }
                }
            }
            return null;
        }

        @Override
        public final void clearSession()
        {
            // a copy: the store's list is a live view
            for (HttpCookie cookie : new ArrayList<HttpCookie>(cookieStore.getCookies())) {
                if ("player_session_id".equals(cookie.getName())) {
                    SakashoSystem.isLogEnabled();
                    // Removing through the store also drops the preference entry, via forget, so
                    // the cookie does not come back on the next start.
                    cookieStore.remove(null, cookie);
                }
            }

            // The SDK's in-memory session id and player id are reset as well, so they no longer
            // refer to the removed cookie.
            SakashoLogin.updateSessionId("");
            SakashoRequest.updatePlayerId(0);
        }
    }

    /**
     * A cookie store kept in memory and mirrored in the app's preferences, one entry per cookie as
     * ObjectCodec text of a SerializableHttpCookie, keyed by the origin it came from and its
     * name, domain and path.
     */
    static final class PersistentHttpCookieStore implements CookieStore
    {
        private static final String PREFS_NAME = "SakashoCookieStore";

        /**
         * A fresh CookieManager's store does the URI matching and expiry. This class only adds the
         * preference mirror around it.
         */
        private final CookieStore cookies = new CookieManager().getCookieStore();
        private final SharedPreferences prefs;

        PersistentHttpCookieStore(Context context)
        {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Values that do not deserialize to a SerializableHttpCookie are skipped. A key has
            // the form "<origin>|<name>|<domain>|<path>", so the origin is everything before the
            // first '|'. An empty origin restores the cookie with a null URI.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Serializable stored = ObjectCodec.deserialize(String.valueOf(entry.getValue()));
                if (stored instanceof SerializableHttpCookie) {
                    String origin = entry.getKey().substring(0, entry.getKey().indexOf('|'));
                    cookies.add(origin.length() == 0 ? null : URI.create(origin), ((SerializableHttpCookie) stored).restoredCookie);
                }
            }
        }

        private static String suffix(HttpCookie cookie)
        {
            // A null domain or path is written as the text "null". For example, name "sid", no
            // domain and path "/" give "|sid|null|/".
            return "|" + cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        }

        private SharedPreferences.Editor forget(HttpCookie cookie)
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Removes every key with this suffix, whatever its origin, so one name, domain and
            // path pair is stored once. The editor is returned uncommitted so add can put and
            // remove in a single apply.
            for (String key : prefs.getAll().keySet()) {
                if (key.endsWith(suffix(cookie))) {
                    editor.remove(key);
                }
            }
            return editor;
        }

        @Override
        public void add(URI uri, HttpCookie cookie)
        {
            cookies.add(uri, cookie);
            SharedPreferences.Editor editor = forget(cookie);
            // A cookie that arrives already expired only removes the stored one.
            if (cookie.getMaxAge() != 0) {
                // Only scheme and host are kept; the URI's port and path are dropped from the key.
                String origin = uri == null ? "" : uri.getScheme() + "://" + uri.getHost();
                editor.putString(origin + suffix(cookie), ObjectCodec.serialize(new SerializableHttpCookie(cookie)));
            }
            // apply writes to disk in the background. The memory store is already current either
            // way.
            editor.apply();
        }

        @Override
        public List<HttpCookie> get(URI uri)
        {
            return cookies.get(uri);
        }

        @Override
        public List<HttpCookie> getCookies()
        {
            return cookies.getCookies();
        }

        @Override
        public List<URI> getURIs()
        {
            return cookies.getURIs();
        }

        @Override
        public boolean remove(URI uri, HttpCookie cookie)
        {
            // The preference entry is dropped even if the memory store no longer holds the cookie.
            forget(cookie).apply();
            return cookies.remove(uri, cookie);
        }

        @Override
        public boolean removeAll()
        {
            // Clears the whole preference file, not just the keys this class wrote.
            prefs.edit().clear().apply();
            return cookies.removeAll();
        }
    }
}
