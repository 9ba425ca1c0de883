package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * キャッシュを管理するクラス。
 */
public final class ResponseCache {
	/**
	 * Callers such as clearAll assume INSTANCE has been assigned somewhere else.
	 */
	public static ResponseCache INSTANCE;

	private Map<String, Map<String, CachedResponse>> cache = new HashMap<String, Map<String, CachedResponse>>();

	/**
	 * キャッシュされたレスポンスを取得する。
	 *
	 * @param cacheGroup to find a target
	 * @param cacheKey to find a target
	 * @return キャッシュされたレスポンス
	 */
	public final synchronized CachedResponse getCachedResponse(String cacheGroup, String cacheKey) {
		if (cacheKey == null) return null;

		// This check stops a lookup from creating an empty group.
		if (!cache.containsKey(cacheGroup)) return null;

		Map<String, CachedResponse> group = getOrCreateGroup(cacheGroup);
		CachedResponse response = group.get(cacheKey);
		// An expired entry is removed lazily, when someone reads it.
		if (response != null && response.expiresAt <= System.currentTimeMillis()) {
			// 期限切れ
			group.remove(cacheKey);
			response = null;
		}

		// キャッシュされたレスポンスを複製して返す
		byte[] clonedBody = null;
		if (response != null) {
			// Callers receive a copy, so changing the returned body leaves the cached one as it
			// was.
			clonedBody = new byte[response.body.length];
			System.arraycopy(response.body, 0, clonedBody, 0, response.body.length);

			response = new CachedResponse(response.statusCode, response.headers, clonedBody, response.expiresAt);
		}

		return response;
	}

	/**
	 * レスポンスをキャッシュに書き込む。
	 *
	 * @param cacheGroup to set a value
	 * @param cacheKey to set a value
	 * @param statusCode to set a value
	 * @param headers to set a value
	 * @param body to set a value
	 * @param expiresAt to set a value
	 */
	public final synchronized void putCachedResponse(String cacheGroup, String cacheKey,
			int statusCode, ResponseHeader[] headers, byte[] body, long expiresAt) {
		// キャッシュする
		byte[] clonedBody = new byte[body.length];
		System.arraycopy(body, 0, clonedBody, 0, body.length);

		// A new entry replaces any earlier one with the same key.
		getOrCreateGroup(cacheGroup).put(cacheKey, new CachedResponse(statusCode, headers, clonedBody, expiresAt));
	}

	/**
	 * キャッシュをグループごとに削除する。
	 *
	 * @param cacheGroup to delete
	 */
	public final synchronized void removeGroup(String cacheGroup) {
		cache.remove(cacheGroup);
	}

	/**
	 * すべてのキャッシュを削除する。
	 */
	public final synchronized void clearAll() {
		cache.clear();
	}

	private Map<String, CachedResponse> getOrCreateGroup(String cacheGroup) {
		Map<String, CachedResponse> group = cache.get(cacheGroup);
		if (group == null) {
			group = new LruCache<String, CachedResponse>(100);
			cache.put(cacheGroup, group);
		}
		return group;
	}
}
