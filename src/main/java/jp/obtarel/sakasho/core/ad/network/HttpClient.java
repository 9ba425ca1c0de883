package jp.obtarel.sakasho.core.ad.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asynchronous client of the ad code: sends an HttpRequest relative to a base URL through loopj.
 */
public class HttpClient extends AsyncHttpClient {

	protected Context context;
	private String baseURL;

	public HttpClient() {
		super();
	}

	public void setBaseURL(String url) {
		baseURL = url;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Subclasses add their own headers here before the request is sent.
	 */
	void addHeaders(HttpUriRequest request) {
	}

	/**
	 * Runs the request on the client's thread pool. A handler made on a thread without a Looper
	 * gets its callbacks on the pool thread.
	 */
	public void sendRequest(HttpRequest aReq, AsyncHttpResponseHandler responseHandler) {
		HttpUriRequest request = aReq.getUriRequest(getBaseURL());
		// Headers are added after the URL is resolved against the base URL and before submit. Only
		// subclasses in this package can override addHeaders.
		addHeaders(request);
		// getHttpClient must return a DefaultHttpClient, or this cast throws. Without setContext,
		// a null context is passed.
		getThreadPool().submit(newAsyncHttpRequest((DefaultHttpClient) getHttpClient(), getHttpContext(),
				request, null, responseHandler, context));
	}
}
