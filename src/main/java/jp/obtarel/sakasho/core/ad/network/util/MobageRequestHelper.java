package jp.obtarel.sakasho.core.ad.network.util;

import unnamed.HostConfigBase;
import unnamed.ServerConfig.ServerMode;

/**
 * Builds the URLs of the platform API.
 */
public final class MobageRequestHelper {

	/** Path of the JSON-RPC endpoint on the platform API host. */
	public static final String JSON_RPC_PATH = "/jsonrpc";

	private MobageRequestHelper() {
	}

	/**
	 * https unless ssl is false or the server mode is PRODUCTION_SERVICE_NO_SSL, then the host and
	 * the JSON-RPC path.
	 */
	public static String getAPIUrl(String host, boolean ssl, HostConfigBase config) {
		boolean secure = ssl && config.getEnvironment() != ServerMode.PRODUCTION_SERVICE_NO_SSL;
		return (secure ? "https://" : "http://") + host + JSON_RPC_PATH;
	}
}
