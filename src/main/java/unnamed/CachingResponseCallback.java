/*
 * Wraps another HttpResponseCallback so that successful responses are stored in the shared
 * ResponseCache under the given group and key before being passed on. Only the first Cache-Control
 * header is looked at, and the response is cached only when that header has a parseable max-age.
 * Failures are forwarded without caching.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * HTTP の Cache-Control ヘッダ(max-age) に応じてレスポンスをキャッシュするコールバック。
 */
public class CachingResponseCallback implements HttpResponseCallback {
	private static final Pattern MAX_AGE_PATTERN = Pattern.compile("max-age=(\\d+)");
	private static final String TAG = CachingResponseCallback.class.getSimpleName();

	private String cacheGroup;
	private String cacheKey;
	private HttpResponseCallback delegate;

	/**
	 * Creates new instance.
	 *
	 * @param cacheGroup used to find a cached response
	 * @param cacheKey used to find a cached response
	 * @param delegate a callback
	 */
	public CachingResponseCallback(String cacheGroup, String cacheKey, HttpResponseCallback delegate) {
		this.cacheGroup = cacheGroup;
		this.cacheKey = cacheKey;
		this.delegate = delegate;
	}

	@Override
    public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] responseBody) {
		// max-age に応じてキャッシュする

		if (cacheKey != null) {
			for (ResponseHeader header : headers) {
				if ("Cache-Control".equals(header.name)) {
					String value = header.value;
					long maxAgeMs = -1;
					try {
						Matcher m = MAX_AGE_PATTERN.matcher(value);
						Long maxAge = !m.find() ? null : Long.valueOf(m.group(1));
						if (maxAge != null) {
							// Seconds become milliseconds: max-age=60 gives 60000, so the entry
							// expires a minute from now. max-age=0 gives an expiry of now, which
							// ResponseCache already treats as expired.
							maxAgeMs = maxAge.longValue() * 1000;
						} else {
							break;
						}
					} catch (NumberFormatException e) {
						// Long.valueOf throws when the digit run is too long for a long; the
						// response is then forwarded uncached.
						SakashoSystem.debugLog();
						new StringBuilder("Invalid Cache-Control header: ").append(value);
						break;
					}

					long expiresAt = System.currentTimeMillis() + maxAgeMs;

					ResponseCache.INSTANCE.putCachedResponse(cacheGroup, cacheKey, statusCode, headers,
							responseBody, expiresAt);
					break;
				}
			}
		}

		// Runs whether or not caching happened, including when cacheKey is null.
		delegate.onResponse(statusCode, headers, responseBody);
	}

	@Override
    public final void onFailure(int statusCode, ResponseHeader[] headers, byte[] responseBody, Throwable error) {
		delegate.onFailure(statusCode, headers, responseBody, error);
	}
}
