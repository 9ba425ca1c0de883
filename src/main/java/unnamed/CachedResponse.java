/*
 * Holds one cached HTTP response: status code, headers, body bytes and the millisecond time at
 * which it expires.
 */
package unnamed;

public final class CachedResponse {
	public int statusCode;

	public ResponseHeader[] headers;

	public byte[] body;

	long expiresAt;

	public CachedResponse(int statusCode, ResponseHeader[] headers, byte[] body, long expiresAt) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
		this.expiresAt = expiresAt;
	}
}
