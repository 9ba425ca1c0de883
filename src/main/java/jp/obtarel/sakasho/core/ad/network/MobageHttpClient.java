/*
 * Extends HttpClient so that each request is authorized before it is sent. sendRequest builds a
 * fresh OAuthSigner from the stored credentials. It then either sets an OAuth Authorization header
 * and an Accept-Language header, or hands the request to the signer's signRequest. The OAuth 1
 * header is signed over the method, the base URL plus path, the query pairs with an added
 * xoauth_mobile_carrier pair, and the fields of any form body. addHeaders appends X-Stat-Session
 * and X-Bank-StoreVisitId when those ids are set. sendJsonRpcRequest wraps a method and params in
 * a JSON-RPC 2.0 envelope, posts it, and unwraps "result" or "error" for the caller's handler.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.lang.InvalidCredentialsConfigurationException;
import jp.obtarel.sakasho.core.ad.network.util.JsonEntity;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorCode;
import unnamed.HttpClientFactory;
import unnamed.OAuthCredentials;
import unnamed.OAuthSigner;
import unnamed.Pair;
import unnamed.Constants;
import unnamed.SakashoError;

/**
 * An extension of the HttpClient, which handles oauth signing of the
 * requests and Mobage specific headers.
 */
public class MobageHttpClient extends HttpClient {

	private static final String TAG = "MobageHttpClient";
	
	public static final int OAUTH_V1 = 1;
	public static final int OAUTH_V2 = 2;
	
	/**
	 * Read on every sendRequest to build a new signer; the public constructor accepts it only if
	 * validate passes.
	 */
	private OAuthCredentials cred;
	/**
	 * Replaced on every sendRequest, so the signer built in the constructor is only used until the
	 * first send.
	 */
	private OAuthSigner oauth;
	/**
	 * A value other than OAUTH_V1 or OAUTH_V2 is reset to OAUTH_V1 the first time getOAuthHeader
	 * runs.
	 */
	private int oauthVersion;
	private String analyticsSessionId;
	private String bankStoreVisitId;
	private String oauth2Token;
	private String mobileCarrier;
	/**
	 * When true, sendRequest sets the Authorization and Accept-Language headers. When false, the
	 * request goes to signRequest instead and no Accept-Language header is set.
	 */
	private boolean useAuthorizationHeader = true;
	
	/**
	 * Creates an unauthenticated MobageHttpClient.
	 * @param oauthVersion 	OAuth version to use
	 * @param analyticsSessionId
	 * @param bankStoreVisitId 	sent as the X-Bank-StoreVisitId header
	 * @param agentName
	 * @param agentVersion
	 * @param agentExtra
	 * @param mobileCarrier
	 */
	protected MobageHttpClient(int oauthVersion, String analyticsSessionId, String bankStoreVisitId, String agentName, String agentVersion, String agentExtra, String mobileCarrier) {
		// getUserAgent ignores its three arguments, so every instance gets the same agent string
		// unless a subclass overrides it.
		this.setUserAgent(this.getUserAgent(agentName, agentVersion, agentExtra));
		this.oauthVersion = oauthVersion;
		this.analyticsSessionId = analyticsSessionId;
		this.bankStoreVisitId = bankStoreVisitId;
		this.mobileCarrier = mobileCarrier;
	}
	
	/**
	 * Creates a new MobageHttpClient.
	 * 
	 * @param creds
	 *            the OAuthCredentials for authenticating
	 */
	public MobageHttpClient(OAuthCredentials creds, CookieStore cookieStore, int oauthVersion, String analyticsSessionId, String bankStoreVisitId, String agentName, String agentVersion, String agentExtra, String mobileCarrier) 
		throws InvalidCredentialsConfigurationException {
		// Checked before any field is set, so rejected credentials leave nothing assigned.
		if (validate(creds) == false) {
			throw new InvalidCredentialsConfigurationException();
		}
		this.cred = creds;
		this.oauth = new OAuthSigner(creds);
		this.analyticsSessionId = analyticsSessionId;
		// With a null store setCookieStore is not called, so the superclass keeps its own store.
		if(cookieStore != null) {
			this.setCookieStore(cookieStore);
		}
		// This constructor throws RuntimeException for OAUTH_V2, so the bearer branch in
		// getOAuthHeader can only be reached through the protected constructor that takes no
		// credentials.
		if (oauthVersion == OAUTH_V2) {
			throw new RuntimeException("Not implemented yet.");
		}
		this.setUserAgent(this.getUserAgent(agentName, agentVersion, agentExtra));
		this.oauthVersion = oauthVersion;
		this.bankStoreVisitId = bankStoreVisitId;
		this.mobileCarrier = mobileCarrier;
	}
	
	protected MobageHttpClient(OAuthCredentials creds, int oauthVersion, String analyticsSessionId, String bankStoreVisitId, String agentName, String agentVersion, String agentExtra, String mobileCarrier) 
			throws InvalidCredentialsConfigurationException {
			// Behaves like the public constructor with no cookie store.
			this(creds, null,oauthVersion, analyticsSessionId, bankStoreVisitId, agentName, agentVersion, agentExtra, mobileCarrier);
	}
	
	protected String getUserAgent(String agentName, String agentVersion, String agentExtra) {
		return Constants.clientType + "-android/1.79.0"; 
	}
	
	/**
	 * Validates credentials. Evaluates to true under 2 conditions:
	 * 1) consumerKey and consumerSecret exist and are non-zero length
	 * 2) consumerKey, consumerSecret, token, and tokenSecret are non-zero length
	 * @param creds The credentials to validate
	 * @return true if the credentials are valid, else false
	 */
	private boolean validate(OAuthCredentials creds) {
		if (creds == null) {
			return false;
		} else {
			// This check fails only when both consumer fields are null and both token fields are
			// null or empty. Otherwise the next check calls length() on both consumer fields: key
			// "k" with secret "s" passes whatever the tokens are, while an empty key or secret
			// fails.
			if (creds.consumerKey == null && creds.consumerSecret == null 
					&& (creds.token == null || creds.token.length() == 0)
					&& (creds.tokenSecret == null || creds.tokenSecret.length() == 0)) {
				return false;
			} else {
				if (creds.consumerKey.length() == 0 || creds.consumerSecret.length() == 0) {
					return false;
				}
				return true;
			}
		}
	}
			
	private String getOAuthorizationV2(HttpRequest aReq) {
		return oauth2Token;
	}
	
	private String getOAuthorization(HttpRequest aReq) {
		// Copies the list so the extra pairs used for signing never reach the URL that
		// getUriRequest builds.
		ArrayList<Pair<String, String>> queryParams = new ArrayList<Pair<String, String>>(aReq.getQueryParams());
		try {
			// The carrier is URL-encoded before the signer sees it; if encoding throws
			// UnsupportedEncodingException, the pair is left out.
			queryParams.add(new Pair<String, String>("xoauth_mobile_carrier", URLEncoder.encode(mobileCarrier, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// nothing to do
		}
		
		/*
		 * If we're using Form Entity, then we need to sign the params
		 */
		if (aReq.getBody() != null && aReq.getBody() instanceof UrlEncodedFormEntity) {
			UrlEncodedFormEntity body = (UrlEncodedFormEntity) aReq.getBody();
			try {
				// The form body's name=value pairs are signed together with the query pairs, and a
				// missing value is signed as "".
				List<NameValuePair> nvps = URLEncodedUtils.parse(body);
				for (NameValuePair nvp : nvps) {
					queryParams.add(new Pair<String, String>(nvp.getName(), nvp.getValue() == null ? "" : nvp.getValue()));
				}
			} catch (final IOException e) {
				throw new RuntimeException("Unable to read request body", e);
            }
		}
		
		// The signed URL is the base URL plus path without a query string, because the query
		// arrives separately as pairs.
		return oauth.getAuthorizationHeader(aReq.getMethod(), 
				getBaseURL() + aReq.getPath(), 
				queryParams, 
				aReq.getBody());
	}
	
	public String getOAuthHeader(HttpRequest aReq) {
		if (oauthVersion == OAUTH_V2) {
			// Produces "bearer: " followed by the token from setOAuth2Token, or "bearer: null" if
			// no token was set.
			return "bearer: "+getOAuthorizationV2(aReq);
		} else {
			if (oauthVersion != OAUTH_V1) {
				SakashoSystem.debugLog();
				// An unknown version is fixed to OAUTH_V1 here, so later calls skip this branch.
				oauthVersion = OAUTH_V1;
			}
			return getOAuthorization(aReq);
		}
	}
	
	public void setOAuth2Token(String token) {
		oauth2Token = token;
	}
	
	@Override
	void addHeaders(HttpUriRequest request)
	{
		// The base headers go on first, then these two, each only when its id is non-null.
		super.addHeaders(request);
		if (analyticsSessionId != null) {
			request.addHeader("X-Stat-Session", analyticsSessionId);
		}
		if (bankStoreVisitId != null) {
			SakashoSystem.debugLog();
			request.addHeader("X-Bank-StoreVisitId", bankStoreVisitId);
		}
	}
	
	public boolean isUseAuthorizationHeader() {
		return useAuthorizationHeader;
	}

	public void setUseAuthorizationHeader(boolean useAuthorizationHeader) {
		this.useAuthorizationHeader = useAuthorizationHeader;
	}
	
	@Override
	public void sendRequest(HttpRequest aReq,
			AsyncHttpResponseHandler responseHandler) {
		// Add authentication header
		oauth = new OAuthSigner(cred);
		if (useAuthorizationHeader) {
			String oAuthHeader = getOAuthHeader(aReq);
			// setHeader replaces any earlier Authorization value, so resending the same
			// HttpRequest re-signs it instead of stacking headers.
			aReq.setHeader("Authorization", oAuthHeader);
			// logging
			SakashoSystem.debugLog();
			String mobageLang = Locale.getDefault().getLanguage();
			SakashoSystem.debugLog();
			// The locale language can be an empty string, for example for the root locale, and
			// "en" is sent in that case.
			if (mobageLang.length() == 0) {
				mobageLang = "en";
				SakashoSystem.debugLog();
			}
			aReq.setHeader("Accept-Language", mobageLang);
		} else {
			oauth.signRequest(getBaseURL()+aReq.getPath(), aReq);
		}
					
		super.sendRequest(aReq, responseHandler);			
	}

	/**
	 * Creates an async json request
	 * @param method - the method to call on the server
	 * @param params - the parameters for the request
	 * @param responseHandler - the handler of the response
	 */
	public void sendJsonRpcRequest(String method, JSONObject params, final MobageJsonHttpResponseHandler responseHandler) {
		// The offline check only runs when a context is set. When offline, the handler gets
		// NETWORK_UNAVAILABLE with an empty object, nothing is sent, and onFinish is not called.
		if (this.context != null && HttpClientFactory.isNetworkAvailable(this.context) == false) {
			responseHandler.onError(new SakashoError(ErrorCode.NETWORK_UNAVAILABLE), new JSONObject());
			return;
		}
		
		JSONObject jsonRoot = new JSONObject();
		try {
			jsonRoot.put("jsonrpc", "2.0");
			jsonRoot.put("method", method);
			// The id is the current time in whole seconds as a string, so 12345678 ms gives
			// "12345"; two calls within the same second share an id.
			jsonRoot.put("id", Long.toString((new Date()).getTime() / 1000));
			jsonRoot.put("params", params);

			// No path or query pairs are set, so the post goes to the base URL alone.
			HttpRequest aReq = new HttpRequest();
			aReq.setBody(new JsonEntity(jsonRoot.toString()));
			aReq.setMethod(HttpRequest.POST);
	    
			SakashoSystem.debugLog();
	    
			sendRequest(aReq, new MobageJsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
					// Unwraps the envelope. A JSON null result gives onSuccess(null), an object
					// result is passed on alone, and a non-object result such as an array or
					// number passes the whole response.
					if (response.has("result")) {
						if (response.isNull("result")) {
							responseHandler.onSuccess((JSONObject) null);
						} else {
							JSONObject result = response.optJSONObject("result");
							if (result == null) {
		  					responseHandler.onSuccess(response);
							} else {
								responseHandler.onSuccess(result);
							}
						}
	    		} else if (response.has("error")) {
	    			// An "error" member is routed to onError(JSONObject), which maps its code and
	    			// message. An envelope with neither key yields code 0 and "no result".
	    			SakashoSystem.debugLog();
	    			responseHandler.onError(response);
	    		} else {
	    			responseHandler.onError(new SakashoError(0, "no result"), null);
	    		}
				}

				@Override
				public void onError(SakashoError error, JSONObject response) {
					responseHandler.onError(error, response);
				}

				@Override
				public void onFinish() {
					// The wrapper finishes its own handling first, then notifies the caller's
					// handler.
					super.onFinish();
					responseHandler.onFinish();
				}
			});
		} catch (JSONException e) {
			// A failure while building the envelope or its entity ends as BAD_REQUEST with a null
			// response, and nothing is sent.
			responseHandler.onError(new SakashoError(ErrorCode.BAD_REQUEST, (byte) 0), null);
		} catch (UnsupportedEncodingException e) {
			responseHandler.onError(new SakashoError(ErrorCode.BAD_REQUEST, (byte) 0), null);
		}
	}
}
