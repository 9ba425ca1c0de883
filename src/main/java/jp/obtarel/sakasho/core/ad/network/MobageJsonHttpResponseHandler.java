package jp.obtarel.sakasho.core.ad.network;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.util.IFinishableReponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.ErrorCode;
import unnamed.SakashoError;

/**
 * Subclasses override the onSuccess form for the shape they expect. The defaults turn any other
 * shape into INVALID_DATA errors.
 */
public abstract class MobageJsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public static final String TAG = "MobageJsonHttpResponseHandler";
	
	private Object handler;
	
	public MobageJsonHttpResponseHandler() {
		super();
	}
	
	public MobageJsonHttpResponseHandler(Object handler) {
		super();
		this.handler = handler;
	}
	
	@Override
	public void onSuccess(String response) {
	    SakashoSystem.debugLog();
		try {
			Object jsonResponse = parseResponse(response);
			// A parsed value that is neither an object nor an array, such as a bare string or
			// number, is an INVALID_DATA error.
			if (jsonResponse instanceof JSONObject) {
				JSONObject obj = (JSONObject) jsonResponse;
				if (isError(obj) == false) {
					onSuccess((JSONObject) jsonResponse);
				} else {
					// Generate error from the response
					if(obj.has("error")) {
						// Error shape with an int (or a boolean, code 0) "error" and an
						// "error_msg". A missing "error_msg" throws JSONException, which ends in
						// onFailure.
						int code = obj.optInt("error");
                		String msg = obj.getString("error_msg");
                		this.onError(new SakashoError(code, msg), obj);
					} else if (obj.has("Error")) {
						JSONObject err = obj.getJSONObject("Error");
                		// Error shape with an "Error" object whose "Code" is a string holding the
                		// number.
                		int code = Integer.parseInt(err.getString("Code"));
                		String msg = err.getString("Message");
                		this.onError(new SakashoError(code, msg), obj);
					} else {
						// something is wrong but we can't parse it out, so send the whole response
						this.onError(new SakashoError(0, obj.toString()), obj);
					}
				}
			}
			else if (jsonResponse instanceof JSONArray) {
				onSuccess((JSONArray) jsonResponse);
			} else {
				onError(new SakashoError(ErrorCode.INVALID_DATA, (byte) 0), new JSONObject());
			}
		} catch (JSONException e) {
			SakashoSystem.debugLog();
			onFailure(e, response);
		}
	}
	
	/* 
	 * Always return an error if the response is a JSONObject.
	 * Useful when we make the handling of success and error differently.
	 */
	public void onSuccess(JSONObject response) {
	    SakashoSystem.debugLog();
	    new RuntimeException("Unexpectedly received an object response");
		onError(new SakashoError(ErrorCode.INVALID_DATA, (byte) 0), response);
	}
	
	/* 
	 * Always return an error if the response is a JSONArray
	 */
	public void onSuccess(JSONArray response) {
	    SakashoSystem.debugLog();
	    try {
	    	new RuntimeException("Unexpectedly received an object response");
	    	onError(new SakashoError(ErrorCode.INVALID_DATA, (byte) 0),
	    			new JSONObject().put("array",response));
	    } catch (JSONException ex) {
	    	new RuntimeException("Unexpectedly received an object response");
	    	onError(new SakashoError(ErrorCode.INVALID_DATA, (byte) 0), new JSONObject());
	    }
	}
	public abstract void onError(SakashoError error, JSONObject response);
	
	public void onError(JSONObject error) {
		// A null error is only passed to SakashoSystem.debugLog(). onError is not called for it.
		if (error == null) {
			SakashoSystem.debugLog();
		} else {
		    int code = 0;
		    String msg = null;

		    JSONObject e = error.optJSONObject("error");
		    if (e != null) {
		    	code = convertErrorCode(e.optInt("code"));
		    	msg = e.optString("message");
		    }
		    
		    onError(new SakashoError(code, msg), null);
		}
	}
	
	
	@Override
	public void onFailure(Throwable error, String content) {
		SakashoSystem.debugLog();
	    // A null body means no response arrived, so it is reported as NETWORK_UNAVAILABLE.
	    if(content != null){
	      try {
	      	Object jsonResponse = parseResponse(content);
	      	if (jsonResponse instanceof JSONObject) {
	      		JSONObject response = (JSONObject) jsonResponse;
	      		onError(new SakashoError(ErrorCode.SERVER_ERROR), response);
	      	} else {
	      		onError(new SakashoError(ErrorCode.SERVER_ERROR), new JSONObject());
	      	}
	      } catch (JSONException e) {
	        SakashoSystem.debugLog();
	        onError(new SakashoError(ErrorCode.SERVER_ERROR, (byte) 0), new JSONObject());
	      }      
	    }
	    else
	      onError(new SakashoError(ErrorCode.NETWORK_UNAVAILABLE, (byte) 0), new JSONObject());
	}
  
	@Override
	public void onFinish() {
		if (this.handler instanceof IFinishableReponseHandler) {
			((IFinishableReponseHandler) handler).onFinish();
		}
	}
	
	/**
	 * Returns true if the JSONObject represents an error
	 * @param jobj The JSONObject in question
	 * @return True if the node represents an error, else false
	 */
	private boolean isError(JSONObject jobj) {    
		boolean error = false;
		try {
			// "success": false marks an error. Otherwise a boolean "error", or a numeric one other
			// than 0, decides. Any "Error" key is an error. Any other "error", such as a JSON-RPC
			// error object, makes getBoolean throw, and the object counts as not an error.
			if (jobj.has("success")) {
				error = !jobj.getBoolean("success");
			} else if (jobj.has("error")) {
				error = jobj.get("error") instanceof Number ? jobj.getInt("error") != 0 : jobj.getBoolean("error");
			} else if (jobj.has("Error")) {
				error = true;
			}
		} catch(JSONException e) {
		}
		return error;
	}
	/**
	 * Parses Mobage response as {@link JSONObject} or {@link JSONArray}
	 * Depending on the values received from social API.
	 * @param response. The Mobage response string to parse.
	 * 
	 * @return If Mobage response represents JSONObject, then {@link JSONObject} is returned. 
     * If Mobage response represents JSONArray, then {@link JSONArray} is returned.
	 * @throws JSONException
	 */
	protected Object parseResponse(String response) throws JSONException {
		try {
			// nextValue can return any JSON value. A NullPointerException from a null response is
			// rethrown as JSONException, so callers handle one failure type.
			return new JSONTokener(response).nextValue();
		} catch (NullPointerException e) {
			throw new JSONException(response);
		}
	}
	
	private int convertErrorCode(int rpcErrorCode) {
		int result = 0;
		// Positive codes pass through and 0 becomes 200. -32603 maps to 500, and any other
		// negative code maps to 400, e.g. -32601 gives 400.
		if(rpcErrorCode > 0){
			// Server Error Codes
			result = rpcErrorCode;
	    }
	    else if(rpcErrorCode < 0){
	      // JSON-RPC error codes
	      if(rpcErrorCode==-32603){
	        // JSON-RPC internal error maps to 500
	    	result = 500;
	      }
	      else
	      {
	    	  result = 400;
	      }
	    }
	    else {
	    	// Success Code
	    	result = 200;  
	    }
		return result;
	}
}
