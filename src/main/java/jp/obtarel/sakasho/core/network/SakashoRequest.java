/*
 * Builds signed HTTP requests and sends them to a configured base URL. initialize must succeed
 * first: it creates the shared transport, sets default headers, stores the encoded device data and
 * base URL, and replaces the response cache, and every instance shares these statics. Callers set
 * an instance's public fields and optional headers, then call send or sendDirect, which hand a
 * task to SakashoSystem.execute. That task appends a request id to the path and answers from the
 * cache when allowed. Otherwise it signs the request through the native library, adds signature
 * and IDFA headers, wraps the callback and dispatches on the method to the transport.
 */
package jp.obtarel.sakasho.core.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.ReauthDelegate;
import unnamed.ResponseCallback;
import unnamed.EmptyRequestBody;
import unnamed.ResponseHeader;
import unnamed.HttpApiFactory;
import unnamed.HttpApi;
import unnamed.RequestBody;
import unnamed.HttpResponseCallback;
import unnamed.RequestCallback;
import unnamed.CachingResponseCallback;
import unnamed.CachedResponse;
import unnamed.ResponseCache;
import unnamed.UrlEncoder;
import unnamed.JsonFieldReader;
import unnamed.ResponseDecoder;

/**
 * HTTP request to sakasho server.
 */
public class SakashoRequest {
    /**
     * Maps integer method codes to the names used in signatures and log text; each constant is the
     * index of its name in NAMES.
     */
    public static final class HttpMethod {
    	public static final String NAMES[] =  {"GET", "POST", "PUT", "DELETE", "PATCH"}; 
        public static final int GET     = 0;
        public static final int POST    = 1;
        public static final int PUT     = 2;
        public static final int DELETE  = 3;
        public static final int PATCH   = 4;

        /**
         * The bounds come from NAMES.length, so name(4) gives "PATCH" while name(5) or name(-1)
         * gives null.
         */
        public static String name(int method) {
        	if (method < 0 || method >= NAMES.length) {
        		return null;
        	} else {
        		return NAMES[method];
        	}    
        }
    }

    // ------------------------------------------

    private static final String TAG = "SakashoRequest";

    /**
     * The default body of every new request, and the body swapped in when a DELETE carries data.
     */
    private static final RequestBody EMPTY_BODY = new EmptyRequestBody();

    /**
     * Base64 text of the encoded device JSON, set by initialize and put in a header by
     * attachDeviceData; it is null until then.
     */
    private static String deviceData;
    private static String baseUrl;
    /**
     * A client shared by all instances. It stays null until initialize gets past client creation,
     * which send and the static session and cookie accessors rely on.
     */
    private static HttpApi transport;
    /**
     * Read when each send task runs and handed to ReauthDelegate, so a send task reads the value
     * set by the latest updatePlayerId.
     */
    private static int playerId;

    /**
     * Extra headers for this instance only. send also puts its signature and IDFA entries into
     * this same map, so reusing an instance overwrites them.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public String apiPath;    
    public int httpMethod = HttpMethod.GET;
    public RequestBody requestBody = EMPTY_BODY;    
    public boolean useCache = false;
    /**
     * Bucket name passed, together with the cache signature, both to the cache lookup and to
     * CachingResponseCallback.
     */
    public String cacheKey = "_default";
    
    /**
     * Must run before any request. The debug check only chooses which log call runs. If client
     * creation throws, the method returns before cookies, headers, device data, base URL or cache
     * are set.
     */
    public static void initialize(
    		Context context,
    		String gameId, 
    		String userAgent, 
    		JSONObject deviceDataJson, 
    		String targetBaseUrl,    		
    		byte[] keystore) {
        SakashoSystem.debugLog();
        new StringBuilder("initialize(").append(gameId).append(", ").append(userAgent).append(", ").append(targetBaseUrl).append(")");
        
        try {
            if (SakashoSystem.isDebugBuild()) {
                SakashoSystem.debugLog();
            } else {
                SakashoSystem.debugLog();
            }

            transport = HttpApiFactory.getInstance().createHttpClient(context, keystore);
        } catch (Exception e) {
            SakashoSystem.debugLog();
            return;
        }

        // Cookies, the game id, UIID and user agent are set on the shared transport, not on an
        // instance's header map.
        transport.initCookies(context);
            
        // default headers
        transport.addHeader("X-Sakasho-Gameid", gameId);

        // A device JSON without uiid still produces the header; "" is passed here as the fallback
        // value.
        String uiid = JsonFieldReader.optStringOr(deviceDataJson, "uiid", "");
        transport.addHeader("X-Sakasho-UIID", uiid);
        transport.setUserAgent(userAgent);

        // The whole device JSON string is encoded to bytes and then to Base64 text, the form
        // attachDeviceData sends.
        deviceData = UrlEncoder.base64Encode(ResponseDecoder.encode(deviceDataJson.toString()));

        baseUrl = targetBaseUrl;

        // Each initialize installs a fresh cache object, so entries from an earlier setup are not
        // looked up again.
        ResponseCache.INSTANCE = new ResponseCache();

        transport.clearSession();                
    }
        
    // ------------------------------------------

    public SakashoRequest setCdrfToken(String token) {
        // A null token leaves any earlier value in place; any other token sets or replaces the
        // header.
        if (token != null) {
            headers.put("X-Sakasho-CDRFToken", token);
        }
        
        return this;
    }

    public SakashoRequest setActiveGameId(String activeGameId) {
        if (activeGameId != null) {
            headers.put("X-Sakasho-Active-Gameid", activeGameId);
        }

        return this;
    }

    /**
     * The force flag has no effect; the header is always set, to null if initialize has not run.
     */
    public SakashoRequest attachDeviceData(boolean force) {
        headers.put("X-Sakasho-Device-Data", deviceData);

        return this; 
    }

    /*
     * Send request and call callback with response
     */
    public void send(final ResponseCallback callback) {

        // All of the work runs inside this Runnable, including a cached reply and the callback
        // invocation.
        SakashoSystem.execute(new Runnable() {
            @Override
            public void run() {
                SakashoRequest request = SakashoRequest.this;

                // The caller's callback is wrapped with this request and the current playerId. On
                // this path the wrapper, not callback, receives every response.
                ResponseCallback reauthCallback = new ReauthDelegate(callback, request, playerId);

                SakashoSystem.debugLog();
                // DELETE is dispatched without a body, so a non-empty body is replaced before
                // signing and the signature covers the empty body.
                if (request.httpMethod == HttpMethod.DELETE && request.requestBody.getBodyData().length > 0) {
                    SakashoSystem.debugLog();
                    request.requestBody = EMPTY_BODY;
                }

                // append reqid
                int reqid = SakashoSystem.nextRequestId();
                // A fresh id is appended with ? or & depending on whether the path already has a
                // query. For example, with id 7, /v1/ng_words becomes /v1/ng_words?_reqid=7 and
                // /x?a=1 becomes /x?a=1&_reqid=7.
                String actualApiPath = request.apiPath
                        + (request.apiPath.contains("?") ? "&" : "?")
                        + "_reqid="
                        + reqid;

                SakashoSystem.debugLog();
                new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.name(request.httpMethod));
                SakashoSystem.debugLog();
                new StringBuilder("actualApiPath: ").append(actualApiPath);
                SakashoSystem.debugLog();
                new StringBuilder("requestBody.getContent() asString: ").append(ResponseDecoder.decode(request.requestBody.getBody()));

                // Uses apiPath without _reqid, so the per-call id does not enter the cache
                // signature. The request signature below is taken over the full path.
                String cacheSignature =
                    request.computeSignature(HttpMethod.name(request.httpMethod), request.apiPath, request.requestBody.getBodyData());

                // check cache
                if (request.useCache) {
                    CachedResponse cachedResponse = ResponseCache.INSTANCE.getCachedResponse(request.cacheKey, cacheSignature);

                    // On a hit, signing, the IDFA header and the network are all skipped, and the
                    // stored status, headers and body are replayed.
                    if (cachedResponse != null) {
                        SakashoSystem.debugLog();
                        // attach cached header
                        ResponseHeader[] headers = cachedResponse.headers;
                        // The cached array is copied into a list so an extra marker header can be
                        // appended without changing the cached entry's array.
                        List<ResponseHeader> headerList = new ArrayList<ResponseHeader>();
                        for (ResponseHeader header : headers) {
                            headerList.add(header);
                        }

                        // add cached header
                        headerList.add(new ResponseHeader("X-Sakasho-Cached-Response", "true"));

                        // return response immediately
                        reauthCallback.onResponse(cachedResponse.statusCode, headerList.toArray(new ResponseHeader[0]), cachedResponse.body);
                        return;
                    }
                }

                // compute signature and attach to header
                String signature = request.computeSignature(HttpMethod.name(request.httpMethod), actualApiPath, request.requestBody.getBodyData());

                SakashoSystem.debugLog();
                new StringBuilder("X-Sakasho-Request-Signature: ").append(signature);
                // The signature covers the method name, the path with _reqid and the uncooked body
                // bytes, and goes into this instance's header map.
                request.headers.put("X-Sakasho-Request-Signature", signature);

                // attach IDFA
                String idfa = SakashoSystem.getIdfa();
                // Whatever SakashoSystem.getIdfa returns is put as the header value on every
                // network send.
                request.headers.put("X-Sakasho-IDFA", idfa);
            
                // prepare callback
                String url = baseUrl + actualApiPath;

                // The callbacks nest. RequestCallback holds the reauth wrapper, the request id and
                // the signature. When useCache is set, it is wrapped again in
                // CachingResponseCallback with the same key and cache signature used for the
                // lookup.
                HttpResponseCallback responseCallback = new RequestCallback(reauthCallback, reqid, signature);
                
                if (request.useCache) {
                    responseCallback = new CachingResponseCallback(request.cacheKey, cacheSignature, responseCallback);
                }

                // send request
                SakashoSystem.debugLog();
                new StringBuilder("   url: ").append(url);
                SakashoSystem.debugLog();
                new StringBuilder("method: ").append(HttpMethod.name(request.httpMethod));
                
                if (url.charAt(4) != 's') {	// CAUTION:Ignore HTTP!
                	SakashoSystem.debugLog();
                	return;
                }
                
                switch (request.httpMethod) {
                    case HttpMethod.GET:                        
                        transport.get(url, request.headers, responseCallback);
                        break;
    
                    case HttpMethod.POST:                        
                        transport.post(url, request.headers, request.requestBody, responseCallback);
                        break;
    
                    case HttpMethod.PUT:                        
                        transport.put(url, request.headers, request.requestBody, responseCallback);
                        break;
    
                    case HttpMethod.DELETE:                        
                        transport.delete(url, request.headers, responseCallback);
                        break;
    
                    case HttpMethod.PATCH:                        
                        // PATCH goes out as a POST carrying an override header that names PATCH,
                        // while the signature above was computed with the name PATCH.
                        request.headers.put("X-HTTP-Method-Override", HttpMethod.name(HttpMethod.PATCH));
                        transport.post(url, request.headers, request.requestBody, responseCallback);
                        break;
    
                    default:
                        // Reached only for codes outside 0 to 4. It is thrown from within the
                        // Runnable, after both signatures have been computed.
                        throw new RuntimeException("Unsupported http method: " + request.httpMethod);
                }
            }
        });
    }

    /*
     * Send request and call callback with response, without the re-authentication wrapper
     */
    public void sendDirect(final ResponseCallback callback) {
        // Follows the same steps as send, but playerId is not read and the caller's callback gets
        // no reauth wrapper, both for a cached reply and for a network reply.
        SakashoSystem.execute(new Runnable() {
            @Override
            public void run() {
                SakashoRequest request = SakashoRequest.this;

                SakashoSystem.debugLog();
                if (request.httpMethod == HttpMethod.DELETE && request.requestBody.getBodyData().length > 0) {
                    SakashoSystem.debugLog();
                    request.requestBody = EMPTY_BODY;
                }

                // append reqid
                int reqid = SakashoSystem.nextRequestId();
                String actualApiPath = request.apiPath
                        + (request.apiPath.contains("?") ? "&" : "?")
                        + "_reqid="
                        + reqid;

                SakashoSystem.debugLog();
                new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.name(request.httpMethod));
                SakashoSystem.debugLog();
                new StringBuilder("actualApiPath: ").append(actualApiPath);
                SakashoSystem.debugLog();
                new StringBuilder("requestBody.getContent() asString: ").append(ResponseDecoder.decode(request.requestBody.getBody()));

                String cacheSignature =
                    request.computeSignature(HttpMethod.name(request.httpMethod), request.apiPath, request.requestBody.getBodyData());

                // check cache
                if (request.useCache) {
                    CachedResponse cachedResponse = ResponseCache.INSTANCE.getCachedResponse(request.cacheKey, cacheSignature);

                    if (cachedResponse != null) {
                        SakashoSystem.debugLog();
                        // attach cached header
                        ResponseHeader[] headers = cachedResponse.headers;
                        List<ResponseHeader> headerList = new ArrayList<ResponseHeader>();
                        for (ResponseHeader header : headers) {
                            headerList.add(header);
                        }

                        // add cached header
                        headerList.add(new ResponseHeader("X-Sakasho-Cached-Response", "true"));

                        // return response immediately
                        callback.onResponse(cachedResponse.statusCode, headerList.toArray(new ResponseHeader[0]), cachedResponse.body);
                        return;
                    }
                }

                // compute signature and attach to header
                String signature = request.computeSignature(HttpMethod.name(request.httpMethod), actualApiPath, request.requestBody.getBodyData());

                SakashoSystem.debugLog();
                new StringBuilder("X-Sakasho-Request-Signature: ").append(signature);
                request.headers.put("X-Sakasho-Request-Signature", signature);

                // attach IDFA
                String idfa = SakashoSystem.getIdfa();
                request.headers.put("X-Sakasho-IDFA", idfa);
            
                // prepare callback
                String url = baseUrl + actualApiPath;

				// callback goes straight into RequestCallback here, where send passes its
				// ReauthDelegate.
				HttpResponseCallback responseCallback = new RequestCallback(callback, reqid, signature);
                
                if (request.useCache) {
                    responseCallback = new CachingResponseCallback(request.cacheKey, cacheSignature, responseCallback);
                }

                // send request
                SakashoSystem.debugLog();
                new StringBuilder("   url: ").append(url);
                SakashoSystem.debugLog();
                new StringBuilder("method: ").append(HttpMethod.name(request.httpMethod));
                
                // As in send, a URL whose fifth character is not 's' stops here, and no callback
                // is invoked.
                if (url.charAt(4) != 's') {	// CAUTION:Ignore HTTP!
                	SakashoSystem.debugLog();
                	return;
                }

                switch (request.httpMethod) {
			        case HttpMethod.GET: {
			            transport.get(url, request.headers, responseCallback);
			            break;
			        }		
			        case HttpMethod.POST: {
			            transport.post(url, request.headers, request.requestBody, responseCallback);
			            break;
			        }		
			        case HttpMethod.PUT: {
			            transport.put(url, request.headers, request.requestBody, responseCallback);
			            break;
			        }		
			        case HttpMethod.DELETE: {
			            transport.delete(url, request.headers, responseCallback);
			            break;
			        }		
			        case HttpMethod.PATCH: {
			        	request.headers.put("X-HTTP-Method-Override", HttpMethod.name(HttpMethod.PATCH));
			        	transport.post(url, request.headers, request.requestBody, responseCallback);
			        	break;
			        }		
			        default: {
                        throw new RuntimeException("Unsupported http method: " + request.httpMethod);
                    }
                }
            }
        });
    }

    /**
     * Turns the native signature bytes into Base64 text; both the cache signature and the
     * X-Sakasho-Request-Signature header come from here.
     */
    private String computeSignature(String httpMethod, String apiPath, byte[] body) {
        byte[] binarySignature =
            generateRequestSignature(httpMethod, apiPath, body);

        return UrlEncoder.base64Encode(binarySignature);
    }

    /**
     * Changes the static value that each send task reads when it runs.
     */
    public static void updatePlayerId(int playerId) {
        SakashoSystem.debugLog();
        new StringBuilder("updatePlayerId(").append(playerId).append(")");
        SakashoRequest.playerId = playerId;
    }

    public static int getPlayerId() {
        return playerId;
    }

    /**
     * Like clearSession and getCookieStore, this calls straight into the shared transport and
     * needs initialize to have created it.
     */
    public static String getSessionId() {
        return transport.getSessionId();
    }

    public static void clearSession() {
        transport.clearSession();                
    }

    public static Object getCookieStore() {
        return transport.getCookieStore();
    }

    // ------------------------------------------

    private native byte[] generateRequestSignature(String httpMethod, String apiPath, byte[] body);
}
