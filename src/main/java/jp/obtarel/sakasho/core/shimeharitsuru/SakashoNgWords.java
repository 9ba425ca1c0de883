/*
 * Screens text for NG words in two ways. Remotely, it asks the server, through SakashoRequest, for
 * the word list or for a check of named targets. Locally, it uses a validator held in the native
 * library. The local calls need an order: initializeDictionary builds the validator from
 * dictionary paths and a rules JSON, validateText then checks text against it, and shutdown or
 * finishWithResponse tears it down. Every native call runs under the SakashoNgWords class lock,
 * and each method except shutdown reports its result or error through a ResponseCallback.
 */
package jp.obtarel.sakasho.core.shimeharitsuru;

import java.io.File;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseCallback;
import unnamed.ResponseHeader;
import unnamed.ParamValidator;
import unnamed.ErrorDispatcher;
import unnamed.ResponseDecoder;
import unnamed.ApiErrorCode;

public class SakashoNgWords {
    static {
        try {
            // A failed load is only logged, and the native methods below then throw
            // UnsatisfiedLinkError when called.
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
        	SakashoSystem.debugLog();
        }
    }

    private static final String TAG = "SakashoNgWords";

    private SakashoNgWords() { }

    // ------------------------------------------

    /*
     * Request NG-Words from server
     */
    public static void fetchNgWords(final ResponseCallback callback) {
        // A GET, which is the field default, sent with the empty body and no cache;
        // CookedResponseDelegate sits between the response and callback.
        SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v1/ng_words";
        request.send(new CookedResponseDelegate(callback));
    }

    /*
     * Request validate targets
     */
    public static void validateTargets(final Map<String, String> targets, final ResponseCallback callback) {
        // check params
        if (targets == null || targets.size() == 0) {
            // A null or empty map is rejected before any request is built.
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // build JSONObject from Map
        JSONObject targetsObject = new JSONObject();
        try {
            // The map is nested under a targets key, so {name=abc} becomes
            // {"targets":{"name":"abc"}}.
            targetsObject.put("targets", new JSONObject(targets));
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v1/ng_word_validation";
        request.httpMethod = SakashoRequest.HttpMethod.POST;
        // The JSON text is encoded here and cooked natively when the transport asks for the body.
        request.requestBody = new CookedRequestBody(targetsObject.toString());
        request.send(new CookedResponseDelegate(callback));
    }    
    
    // ------------------------------------------

    /*
     * Initialize dictionaries locally.
     */
    public static void initializeDictionary(String systemDic,
                                            String userDic,
                                            String rulesJson,
                                            ResponseCallback callback) {
        // check params
        try {
            // systemDic and rulesJson are required; userDic may be null or empty.
            ParamValidator.checkStringNotEmpty(systemDic);
            ParamValidator.checkStringNotEmpty(rulesJson);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        File file = new File(systemDic);
        // systemDic must be a readable, existing directory, and the first check that fails decides
        // the message.
        if (!file.canRead()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "systemDic: Cannot read");
            return;
        }
        if (!file.exists()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "systemDic: Directory not found");
            return;
        }
        if (!file.isDirectory()) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "systemDic MUST be directory");
            return;
        }

        // An empty userDic is treated like null, so the native call receives null rather than an
        // empty path.
        if (userDic != null && userDic.length() > 0) {
            file = new File(userDic);
            if (!file.canRead()) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "userDic: Cannot read");
                return;
            }
            if (!file.exists()) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "userDic: File not found");
                return;
            }
            if (!file.isFile()) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "userDic MUST be file");
                return;
            }
        } else {
            userDic = null;
        }

        String ngWords[];
        String ngTokens[];

        // parse rules
        try {
            JSONObject json = new JSONObject(rulesJson);

            // TODO:不具合発生時には、エラー追加（NG-Words と NG-Tokens を必須 にするのがよい）
            if (json.isNull("ng_words")) {
                // A missing or JSON-null ng_words gives an empty array, while a present value that
                // is not an array is rejected.
                ngWords = new String[0];
            } else {
                if (!(json.opt("ng_words") instanceof JSONArray)) {
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                    return;
                }
                JSONArray ngWordsArray = json.getJSONArray("ng_words");
                ngWords = new String[ngWordsArray.length()];
                for (int i = 0; i < ngWords.length; ++i) {
                    ngWords[i] = ngWordsArray.getString(i);
                }
            }

            // ng_tokens is required. getJSONArray throws JSONException when it is missing or not
            // an array, and the catch below turns that into ILLEGAL_ARGUMENT.
            JSONArray ngTokensArray = json.getJSONArray("ng_tokens");
            ngTokens = new String[ngTokensArray.length()];
            for (int i = 0; i < ngTokens.length; ++i) {
                ngTokens[i] = ngTokensArray.getString(i);
            }

            // initialize system
            synchronized (SakashoNgWords.class) {
                // Building the validator shares the class lock with validation, the status check
                // and shutdown.
                initializeValidator(systemDic, userDic, ngWords, ngTokens);
            }
        } catch (JSONException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        } catch (Exception e) {
            // Any other exception, such as one thrown by initializeValidator, is reported as an
            // engine error that carries its message.
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.MORPH_ENGINE_ERROR, e.getMessage());
            return;
        }

        // initializeDictionary responds empty body with success
        callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
    }

    /*
     * Validate text locally.
     */
    public static void validateText(String text, ResponseCallback callback) {
        // check params
        if (text == null) {
            // Only null is rejected here, so an empty string still reaches the validator.
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        try {
            boolean validationResult;
            synchronized (SakashoNgWords.class) {
                // true means the text passed. false means NG words were found, which is reported
                // as INCLUDED_NG_WORDS rather than thrown.
                validationResult = validateWithValidator(text);
            }
            if (validationResult) {
                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
            } else {
                // it means "handled error"
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INCLUDED_NG_WORDS, null);
            }
        } catch (Exception e) {
            // An exception whose message equals the name of MORPH_ENGINE_NOT_INITIALIZED gets that
            // code with no message; any other exception becomes MORPH_ENGINE_ERROR with its
            // message attached.
            ApiErrorCode errorCode;
            String optMessage = null;
            // distinct two failures
            if (ApiErrorCode.MORPH_ENGINE_NOT_INITIALIZED.name.equals(e.getMessage())) {
                // not initialized
                errorCode = ApiErrorCode.MORPH_ENGINE_NOT_INITIALIZED;
            } else {
                // engine failed
                errorCode = ApiErrorCode.MORPH_ENGINE_ERROR;
                optMessage = e.getMessage();
            }
            ErrorDispatcher.respondErrorCode(callback, errorCode, optMessage);
        }
    }

    /*
     * Check initialized or not.
     */
    public static void reportInitialized(ResponseCallback callback) {
        // The check and the reply both run under the class lock, so callback is invoked while the
        // lock is held. The body is {"is_initialized":true} or {"is_initialized":false}.
        synchronized (SakashoNgWords.class) {
            boolean isInitialized = isInitialized();

            JSONObject result = new JSONObject();
            try {
                result.put("is_initialized", isInitialized);
                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(result.toString()));
            } catch (JSONException e) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
            }
        }
    }

    /*
     * Finish initialized system.
     */
    public static void finishWithResponse(ResponseCallback callback) {
        // Tears down the validator, then replies 200 with an empty body.
        shutdown();

        callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
    }

    /**
     * Serves callers that need no reply, and takes the same class lock as the other native calls.
     */
    public static void shutdown() {
        synchronized (SakashoNgWords.class) {
            finishValidator();
        }
    }

    // ------------------------------------------

    private static native boolean isInitialized();

    private static native void initializeValidator(String systemDic,
                                                   String userDic,
                                                   String[] ngWords,
                                                   String[] ngTokens) throws Exception;

    private static native boolean validateWithValidator(String text) throws Exception;

    private static native void finishValidator();
}
