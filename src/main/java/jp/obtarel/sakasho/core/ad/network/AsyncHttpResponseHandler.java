package jp.obtarel.sakasho.core.ad.network;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Response handler of the ad code: hands the body on as a string. A reply with a status of 300 or
 * more reaches onFailure with an HttpResponseException; a transport error with a null body.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The two-argument forms are final, so subclasses can override only the string forms. A
		// null body reaches them as null.
		onSuccess(toText(responseBody));
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(error, toText(responseBody));
	}

	private String toText(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, getCharset());
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform default.
			return new String(body);
		}
	}
}
