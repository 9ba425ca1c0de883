/*
 * Implements HttpApi on a loopj AsyncHttpClient: each verb turns the header map into Apache
 * headers, wraps any body in a ByteArrayEntity, and routes the reply through
 * HttpResponseHandlerAdapter to the caller's HttpResponseCallback. All instances share one static
 * cookie store, so initCookies must run before getCookieStore, getSessionId or clearSession give
 * anything useful. The session is the player_session_id cookie. getSessionId reads and URL-decodes
 * it, and clearSession expires it and resets the login session id and player id.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.SetCookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClientAdapter implements HttpApi
{
    private AsyncHttpClient client;
    /**
     * Static, so every adapter sees the store from the last initCookies call; it is null until
     * then, and getSessionId and clearSession would throw on it.
     */
    private static CookieStore cookieStore;

    public AsyncHttpClientAdapter(AsyncHttpClient client)
    {
        this.client = client;
    }

    /**
     * Returns null for an empty map rather than an empty array, and a null map throws. Example:
     * {Accept: json} gives a one-element array holding that header.
     */
    private static Header[] toHeaders(Map<String, String> headerMap)
    {
        if (headerMap.size() > 0)
        {
            List<Header> h = new ArrayList<Header>();
            for (Map.Entry<String, String> entry : headerMap.entrySet())
            {
                h.add(new BasicHeader(entry.getKey(), entry.getValue()));
            }
            return h.toArray(new Header[0]);
        }

        return null;
    }

	@Override
    public final void initCookies(Context context)
    {
        // Each call replaces the shared store with a new persistent one for this context, but only
        // this instance's client is pointed at it.
        cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
    }

	@Override
    public final void addHeader(String header, String value)
    {
        client.addHeader(header, value);
    }

	@Override
    public final void get(String url, Map<String, String> headerMap, HttpResponseCallback handler)
    {
        // The null Context means the request is not grouped under any Context, and the null params
        // add no query string to the URL.
        client.get((android.content.Context) null, url, toHeaders(headerMap), null,
                new HttpResponseHandlerAdapter(handler));
    }

	@Override
    public final void post(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler)
    {
        // Both the entity bytes and the content type come from the RequestBody; put builds its
        // entity the same way.
        client.post((android.content.Context) null, url, toHeaders(headerMap),
                new ByteArrayEntity(entity.getBody()), entity.getContentType(),
                new HttpResponseHandlerAdapter(handler));
    }

	@Override
    public final void put(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler)
    {
        client.put((android.content.Context) null, url, toHeaders(headerMap),
                new ByteArrayEntity(entity.getBody()), entity.getContentType(),
                new HttpResponseHandlerAdapter(handler));
    }

	@Override
    public final void delete(String url, Map<String, String> headerMap, HttpResponseCallback handler)
    {
        client.delete((android.content.Context) null, url, toHeaders(headerMap),
                new HttpResponseHandlerAdapter(handler));
    }

	@Override
    public final Object getCookieStore()
    {
        return cookieStore;
    }

	@Override
    public final String getSessionId()
    {
        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0, n = cookies.size(); i < n; i++)
        {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            if ("player_session_id".equals(cookieName))
            {
                try
                {
                    // Returns the first matching cookie, URL-decoded, e.g. a%2Bb becomes a+b;
                    // UTF-8 is always supported, so the catch is not reached.
                    return URLDecoder.decode(cookie.getValue(), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new RuntimeException("Can't happen!", e);
                }
            }
        }

        return null;
    }

	@Override
    public final void clearSession()
    {
        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0, n = cookies.size(); i < n; i++)
        {
            Cookie sessionIdCookie = cookies.get(i);
            String cookieName = sessionIdCookie.getName();
            if ("player_session_id".equals(cookieName))
            {
            	SakashoSystem.isLogEnabled();
                // The replacement keeps the found cookie's name, domain and path so that it
                // matches it in the store, has an empty value, and expires at the epoch, so it is
                // already expired; only the first match is replaced.
                BasicClientCookie offsetCookie = new BasicClientCookie("player_session_id", "");
                offsetCookie.setDomain(sessionIdCookie.getDomain());
                offsetCookie.setPath(sessionIdCookie.getPath());
                offsetCookie.setExpiryDate(new Date(0));
                cookieStore.addCookie(offsetCookie);
                break;
            }
        }

        // These resets run even when no session cookie was found.
        SakashoLogin.updateSessionId("");
        SakashoRequest.updatePlayerId(0);
    }

	@Override
    public final void setUserAgent(String userAgent)
    {
        client.setUserAgent(userAgent);
    }
}
