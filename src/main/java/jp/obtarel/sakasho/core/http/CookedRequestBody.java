/*
 * Encodes a string into bytes once, at construction, and keeps them. getBodyData returns those
 * bytes unchanged, while getBody passes them through the native cookRequest routine.
 */
package jp.obtarel.sakasho.core.http;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.RequestBody;
import unnamed.ResponseDecoder;

/*
 * Request body with data which is to be cooked by a native function
 */
public class CookedRequestBody implements RequestBody {
	static {
        try {
        	// If the library fails to load, the error is only logged, and a later cookRequest call
        	// then throws UnsatisfiedLinkError.
        	System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
        	SakashoSystem.debugLog();
        }		
	}

	private static final String TAG = "CookedRequestBody";

	private byte[] body;

    public CookedRequestBody(String rawData) {
    	SakashoSystem.debugLog();
    	new StringBuilder("CookedRequestBody:rawData=").append(rawData);

    	body = ResponseDecoder.encode(rawData);
    }

    @Override
    public final byte[] getBody() {
    	// The native routine runs on every call rather than once. SakashoRequest signs
    	// getBodyData, so its signature covers the uncooked bytes.
    	return cookRequest(body);
    }

    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }

	@Override
	public final byte[] getBodyData() {
		return body;
	}
	
	private native byte[] cookRequest(byte[] data);
}
