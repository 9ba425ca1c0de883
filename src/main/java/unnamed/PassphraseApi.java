/*
 * Two static calls: requestPassphrase sends httpMethod 1 with no body to the v2 passphrase path,
 * while reportPassphraseError makes no request and only reports UNSUPPORTED_API_CALLED to the
 * callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class PassphraseApi {
	private static final String TAG = PassphraseApi.class.getSimpleName();
	
	private PassphraseApi() {
	}

	public static void requestPassphrase(ResponseCallback callback) {
		String apiPath = "/v2/passphrase";
		
		SakashoRequest sRequest = new SakashoRequest();
		sRequest.apiPath = apiPath;
		sRequest.httpMethod = 1;
		sRequest.send(new CookedResponseDelegate(callback));
	}

	public static void reportPassphraseError(ResponseCallback callback) {
		ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.UNSUPPORTED_API_CALLED, null);
	}
}
