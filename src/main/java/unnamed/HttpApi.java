/*
 * Transport contract for cookies, default headers, user agent and session handling, plus GET,
 * POST, PUT and DELETE, each with a per-request header map and an async HttpResponseCallback.
 * AsyncHttpClientAdapter implements it over loopj.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public interface HttpApi
{
    public void initCookies(Context context);

    public void addHeader(String header, String value);

    public void post(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler);

    public void get(String url, Map<String, String> headerMap, HttpResponseCallback handler);

    public void clearSession();

    public void put(String url, Map<String, String> headerMap, RequestBody entity, HttpResponseCallback handler);

    public void delete(String url, Map<String, String> headerMap, HttpResponseCallback handler);

    public Object getCookieStore();

    public String getSessionId();

    public void setUserAgent(String userAgent);
}
