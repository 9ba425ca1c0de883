/*
 * Authentication calls that build JSON bodies from per-game values in SakashoSystem, send them
 * through SakashoRequest and adapt the replies for a ResponseCallback. The login methods go
 * through postAuthRequest. It first asks for /v1/status through LoginResponseCallback, then posts
 * the body to the given path. CreatePlayerCallback stores the returned player token and device
 * name and calls restoreSession. That method runs SakashoLogin.prepareSession before
 * /v3/token/session and updates player id, session id, server time, settings and the response
 * cache. The remaining methods read, write or back up the stored token and device name per game
 * id.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各種認証 API の呼び出しを行うクラスです。
 * プレイヤートークンやデバイス名を取得・保存するメソッドを提供します。
 */
public class SakashoTokenApi {
	/** ログを記録するためのログタグです。 */
	static final String TAG = SakashoTokenApi.class.getSimpleName();
	
	/**
	 * 新しくプレイヤーが作成された場合の is_created に設定される値。
	 */
	private static int CREATED_STATUS = 2;
	
	/**
	 * すでに存在するプレイヤーの場合の is_created に設定される値。
	 */
	private static int UPDATED_STATUS;

	/**
	 * インスタンス生成を防ぐための private コンストラクタです。
	 */
	private SakashoTokenApi() {}


	/**
	 * ログイン状況を取得する際のレスポンスを受け取るコールバックです。
	 * <p>
	 * プレイヤートークンやプレイヤーが原因のエラーを、
	 * is_created を付けたレスポンスとして元のコールバックに渡します。
	 */
	static final class LoginResponseCallback implements ResponseCallback {
		/** 元のレスポンスコールバックです。 */
		private ResponseCallback delegate;

		/** true の場合、SakashoSystem.clearValuesFor による古いプレイヤー情報の消去を省略します。 */
		private boolean keepPlayerData;

		/**
		 * {@link SakashoTokenApi.LoginResponseCallback} のインスタンスを生成します。
		 *
		 * @param delegate 元となるレスポンスコールバック
		 * @param keepPlayerData 古いプレイヤー情報の消去を省略する場合は true
		 */
		public LoginResponseCallback(ResponseCallback delegate, boolean keepPlayerData) {
			this.delegate = delegate;
			this.keepPlayerData = keepPlayerData;
		}

		/**
		 * ログイン状況の取得に成功した場合、そのまま元のコールバックに渡します。
		 */
		public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] response) {
			// With no delegate, results are dropped; getToken reports 0 in that case.
			if (delegate == null) {
				return;
			}

			delegate.onResponse(statusCode, headers, response);
		}

		/**
		 * エラーが invalid_player_token もしくは player_not_found の場合、
		 * SAKASHO_ で始まるキーのみを残したレスポンスに is_created を付けて成功として返します。
		 * invalid_player_token の場合、is_created の値は 2 になります。
		 * それ以外のエラーはそのまま元のコールバックに渡します。
		 */
		public final void onError(int statusCode, String error, byte[] payload) {
			if (delegate == null) {
				return;
			}

			// エラーを解析する
			error = ErrorCodeParser.resolveErrorCode(error, payload);
			// The detail object supplies both the message used for remapping and the
			// active_game_id needed when the token is invalid.
			JSONObject errorDetail = ErrorCodeParser.extractErrorDetail(payload);

			// エラーが SESSION_NOT_FOUND の場合、
			// message を見て INVALID_PLAYER_TOKEN, PLAYER_NOT_FOUND, ACTIVE_GAME_NOT_FOUND, NETWORK_ERROR のどれかに置き換える
			if (error.equals(ApiErrorCode.SESSION_NOT_FOUND.name)) {
				// A SESSION_NOT_FOUND error is renamed by its message. A message equal to
				// ApiErrorCode.PLAYER_NOT_FOUND.name becomes PLAYER_NOT_FOUND with that code's
				// httpStatus. A missing or unknown message becomes NETWORK_ERROR.
				error = JsonFieldReader.optStringOr( errorDetail, "message", null );
				ApiErrorCode errorCode;

				// エラー種別の種類ごとで分岐
				if(ApiErrorCode.INVALID_PLAYER_TOKEN.name.equals(error)) {
					// 不当なプレイヤートークンの場合
					errorCode = ApiErrorCode.INVALID_PLAYER_TOKEN;
				} else if(ApiErrorCode.PLAYER_NOT_FOUND.name.equals(error)) {
					// プレイヤーが見つからない場合
					errorCode = ApiErrorCode.PLAYER_NOT_FOUND;
				} else if(ApiErrorCode.ACTIVE_GAME_NOT_FOUND.name.equals(error)) {
					// ゲームがアクティブでない場合
					errorCode = ApiErrorCode.ACTIVE_GAME_NOT_FOUND;
				} else {
					// そのほかのエラーが発生した場合
					errorCode = ApiErrorCode.NETWORK_ERROR;
				}

				// エラーコードの設定
				statusCode = errorCode.httpStatus;
				error = errorCode.name;
			}


			// Only INVALID_PLAYER_TOKEN and PLAYER_NOT_FOUND are turned into a success. Every
			// other error is forwarded, possibly with the remapped status and name, including
			// ACTIVE_GAME_NOT_FOUND and NETWORK_ERROR.
			if (!error.equals(ApiErrorCode.INVALID_PLAYER_TOKEN.name) && !error.equals(ApiErrorCode.PLAYER_NOT_FOUND.name)) {
				// プレイヤートークンやプレイヤーのせいで失敗したのではない場合
				// はそのまま失敗したことを通知する
				delegate.onError(statusCode, error, payload);
			} else {
				// エラーコードに応じて response.is_created の値を設定
				int isCreated;
				if(error.equals(ApiErrorCode.INVALID_PLAYER_TOKEN.name)) {
					// An invalid token yields is_created 2. A missing player takes the else
					// branch, where UPDATED_STATUS is never assigned and so is 0.
					isCreated = CREATED_STATUS;

					// active_game_id が含まれていなければエラー
					String activeGameId = JsonFieldReader.optStringOr( errorDetail, "active_game_id", null );
					// Without active_game_id it is unknown whose stored values to clear, so the
					// whole payload is reported as an INTERNAL_SERVER_ERROR.
					if (activeGameId == null) {
						String jsonString = ResponseDecoder.decode(payload);
						ErrorDispatcher.respondErrorCode(
							delegate,
							ApiErrorCode.INTERNAL_SERVER_ERROR,
							"Illegal JSON response: " + jsonString
						);
						return;
					}

					// プレイヤー情報を消去
					if(!keepPlayerData && !SakashoSystem.clearValuesFor(activeGameId)) {
						// Reached only when keepPlayerData is false and clearing the values stored
						// for activeGameId fails. With keepPlayerData true, clearValuesFor is
						// never called because of the short-circuit.
						ErrorDispatcher.respondError(delegate, "Unable to delete previous user's data");
						return;
					}
				} else {
					// プレイヤーが見つからない場合
					isCreated = UPDATED_STATUS;
				}

				// The error payload is rewritten into a 200 response, so the delegate sees
				// onResponse rather than onError.
				writeCreatedResponse(payload, isCreated);
			}
		}

		@Override
		public int getToken() {
			return delegate != null ? delegate.getToken() : 0;
		}

		/**
		 * レスポンスを、 is_created の値を付けて元のコールバックに渡します。
		 *
		 * @param payload 元となるレスポンス
		 * @param isCreated is_created に設定する値
		 */
		private void writeCreatedResponse(byte[] payload, int isCreated) {
			// Turns the error payload into the success body: only keys starting with SAKASHO_
			// survive, and is_created is set. For example,
			// {"error":"x","SAKASHO_CURRENT_DATE_TIME":5} with isCreated 2 becomes
			// {"SAKASHO_CURRENT_DATE_TIME":5,"is_created":2}.
			String responseString = ResponseDecoder.decode(payload);
			try {
				JSONObject filteredResponse = new JSONObject(responseString);
				// names() returns a separate array of the keys, so removing keys from the object
				// inside the loop does not disturb the iteration.
				JSONArray keys = filteredResponse.names();
				for(int i = 0; i < keys.length(); i++) {
					String key = keys.getString(i);
					// "SAKASHO_" から始まるキー以外を削除する
					if(!key.startsWith("SAKASHO_")) {
						filteredResponse.remove(key);
					}
				}
				// is_created の値を追加(or 上書き)
				filteredResponse.put("is_created", isCreated);

				// データを書き込む
				delegate.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(filteredResponse.toString()));
			} catch (JSONException e) {
				// Reached when the payload is not a JSON object.
				ErrorDispatcher.respondErrorCode(
					delegate,
					ApiErrorCode.INTERNAL_SERVER_ERROR,
					"Can't create JSON: " + responseString
				);
			}
		}
	}

	/**
	 * 現在のログイン状況を取得します。
	 * @param callback リクエストに対するコールバック
	 */
	public static void getStatus(ResponseCallback callback) {
		SakashoRequest request = new SakashoRequest();
		request.apiPath = "/v1/status";
		
		// keepPlayerData false: an invalid-token reply clears the stored values of the game it
		// names before success is reported.
		request.send(new CookedResponseDelegate(new LoginResponseCallback(callback, false)));
	}
	
	/**
	 * 古いプレイヤー情報の消去を省略して、現在のログイン状況を取得します。
	 * @param callback リクエストに対するコールバック
	 */
	public static void getStatusKeepingPlayerData(ResponseCallback callback) {
		SakashoRequest request = new SakashoRequest();
		request.apiPath = "/v1/status";
		
		// keepPlayerData true: the same status call, but stored player values are left untouched
		// on an invalid-token reply.
		request.send(new CookedResponseDelegate(new LoginResponseCallback(callback, true)));
	}
	
	/**
	 * プレイヤートークンを取得します。
	 * 
	 * @param callback リクエストに対するコールバック
	 */
	public static void requestPlayerToken(ResponseCallback callback) {
		SakashoSystem.debugLog();

		// POST リクエストのためのリクエストボディを作成
		JSONObject requestBody = new JSONObject();
		
		// リクエストボディの構築
		String deviceName = SakashoSystem.newDeviceName();
		try {
			// This freshly generated name is also handed to CreatePlayerCallback, so the stored
			// device name matches the one sent.
			requestBody.put("device_name", deviceName);
			// The previous_game_version_info list below is built the same way but from an empty
			// active id.
			requestBody.put("player_tokens", buildPlayerTokens(SakashoSystem.getConnectingGameId()));
			// With an empty active id, the token list for previous_game_version_info is built from
			// whatever SakashoSystem.getTokenGameIds("") returns.
			requestBody.put("previous_game_version_info", buildPlayerTokens(""));
		}
		catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
			return;
		}
		
		// プレイヤートークン取得のリクエストを投げる
		SakashoRequest request = new SakashoRequest();
		request.apiPath = "/v1/token/player";
		SakashoRequest postRequest = request.setActiveGameId( SakashoSystem.getActiveGameId() ).attachDeviceData(true);
		// requestPlayerToken, restoreSession and activateDevice set httpMethod 1, while
		// postAuthRequest sets 2.
		postRequest.httpMethod = 1;
		postRequest.requestBody = new JsonRequestBody( requestBody.toString() );
		// On success, CreatePlayerCallback stores the returned token with deviceName and then
		// restores the session.
		postRequest.sendDirect( new CreatePlayerCallback(callback, deviceName) );
	}
	
	/**
	 * 保存されているプレイヤートークンを使ってセッションを取得し、
	 * プレイヤー ID、セッション ID、現在時刻、設定を更新します。
	 * @param callback リクエストに対するコールバック
	 */
	public static void restoreSession(final ResponseCallback callback) {
		SakashoSystem.debugLog();
		
		// The session request is sent only after SakashoLogin.prepareSession reports success; if it fails, the
		// error goes straight to the callback.
		SakashoLogin.prepareSession(new ResponseCallback() {
			
			@Override
			public void onResponse(int status, ResponseHeader[] headers,
					byte[] response) {
				// POST リクエストのためのリクエストボディを作成
				JSONObject requestBody = new JSONObject();
				
				try {
					// Each session request sends the tokens currently stored for the connecting
					// game.
					requestBody.put("player_tokens", buildPlayerTokens(SakashoSystem.getConnectingGameId()));
				}
				catch (JSONException e) {
					ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
					return;
				}
				
				// セッション取得のリクエストを投げる
				SakashoRequest request = new SakashoRequest();
				// The reply must contain player_id, active_game_id, setting and
				// SAKASHO_CURRENT_DATE_TIME. If any is missing, or the time does not fit an int,
				// nothing is updated: setActiveGameId is the last step of the try block.
				request.apiPath = "/v3/token/session";
				SakashoRequest postRequest = request.setActiveGameId( SakashoSystem.getActiveGameId() ).attachDeviceData(true);
				postRequest.httpMethod = 1;
				postRequest.requestBody = new JsonRequestBody( requestBody.toString() );
				postRequest.sendDirect( new ResponseCallback() {
					@Override
					public void onResponse(int statusCode, ResponseHeader[] headers, byte[] responseBody) {
						// レスポンスをデコードする
						String jsonString = ResponseDecoder.decode(responseBody);
						
						// プレイヤーの特定に必要な情報を取り出す
						SakashoSystem.debugLog();
						new StringBuilder("onSuccess: ").append(jsonString);
						int playerId;
						JSONObject setting;
						int currentTime;
						try {
							JSONObject json = new JSONObject(jsonString);
							
							// プレイヤーID
							playerId = json.getInt("player_id");

							// 現在アクティブなゲーム ID
							String activeGameId = json.getString("active_game_id");

							// ゲームの設定
							setting = json.getJSONObject("setting");
							
							// 現在時刻
							currentTime = json.getInt("SAKASHO_CURRENT_DATE_TIME");
							
							// ゲームのアクティブ ID を設定
							SakashoSystem.setActiveGameId(activeGameId);
						}
						catch (JSONException e) {
							ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_SERVER_ERROR, "Can't parse response JSON: " + jsonString);
							return;
						}
						
						// プレイヤーIDを更新する
						SakashoRequest.updatePlayerId(playerId);
						
						// セッションIDを取得して更新する
						String sessionId = SakashoRequest.getSessionId();
						// The player id has already been updated when this check fails, but the
						// session id, server time, cache and settings have not.
						if (sessionId == null) {
							ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_SERVER_ERROR, "Can't get session id");
							return;
						}
						SakashoSystem.debugLog();
						new StringBuilder("player_session_id=\"").append(sessionId).append("\"");
						// Session id and server time are set before the response cache is cleared,
						// so cached entries from the previous session cannot outlive the switch.
						SakashoLogin.updateSessionId(sessionId);
						
						// 現在時刻を設定する
						SakashoSystem.setServerTime(currentTime);
						
						// ResponseCache をクリアする
						ResponseCache.INSTANCE.clearAll();
						
						// 設定を SakashoSystem に移す
						try {
							// A settings error is only noted with the debug call; the callback
							// still receives success.
							SakashoSystem.updateSettings(setting);
						}
						catch (JSONException e) {
							SakashoSystem.debugLog();
							new StringBuilder("Can't read settings from response: ").append(jsonString);
						}
						
						// 完了をコールバックに知らせる
						if (callback != null) {
							// The raw session reply is passed on. CreatePlayerCallback narrows it
							// to player keys before its own delegate sees it.
							callback.onResponse(statusCode, headers, responseBody);
						}
					}
					
					@Override
					public void onError(int statusCode, String error, byte[] payload) {
						if (callback != null) {
							callback.onError(statusCode, error, payload);
						}
					}
					
					@Override
					public int getToken() {
						return callback != null ? callback.getToken() : 0;
					}
				} );
			}
			
			@Override
			public void onError(int statusCode, String error, byte[] payload) {
				// 元となるレスポンスコールバックにエラーを伝搬する
				if (callback != null) {
					// A prepareSession failure ends restoreSession; no session request is sent.
					callback.onError(statusCode, error, payload);
				}
			}
			
			@Override
			public int getToken() {
				return callback != null ? callback.getToken() : 0;
			}
		});
	}

	/**
	 * パスフレーズとプレイヤー ID でログインします。
	 * @param playerId 元のプレイヤー ID
	 * @param passphrase パスフレーズ
	 * @param keepOtherPlayerDevices keep_other_player_devices に設定する値
	 * @param callback レスポンスのコールバック
	 */
	public static void loginWithPassphrase(int playerId, String passphrase, boolean keepOtherPlayerDevices, ResponseCallback callback) {
		// リクエストボディをビルド
		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put( "passphrase", passphrase );
			requestBody.put( "original_player_id", playerId );
			requestBody.put( "keep_other_player_devices", keepOtherPlayerDevices );

			// Called inside the try block, so a JSONException from the puts above skips the
			// request entirely.
			postAuthRequest( requestBody, "/v1/token/passphrase_with_player_id", callback );
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
		}
	}
	
	/**
	 * Facebook アカウントをパラメータとして、ログインします。
	 * @param facebookUserToken Facebook のアクセストークン
	 * @param keepOtherPlayerDevices keep_other_player_devices に設定する値
	 * @param callback レスポンスのコールバック
	 */
	public static void loginWithFacebook(String facebookUserToken, boolean keepOtherPlayerDevices, ResponseCallback callback) {
		// リクエストボディをビルド
		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put( "access_token", facebookUserToken );
			requestBody.put( "keep_other_player_devices", keepOtherPlayerDevices );

			postAuthRequest( requestBody, "/v1/token/facebook", callback );
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
		}
	}
	
	/**
	 * Twitter 連携でプレイヤーを作成・ログインします。
	 *
	 * @param keepOtherPlayerDevices 連携処理に渡す値
	 * @param callback 結果を受け取るコールバック
	 */
	public static void createPlayerFromTwitter(boolean keepOtherPlayerDevices, ResponseCallback callback) {
		// The Twitter, LINE and Facebook create methods only hand the flag and callback to their
		// linkage classes.
		TwitterLinkage.startCreatePlayerWithTwitter(keepOtherPlayerDevices, callback);
	}
	
	/**
	 * Twitter アカウントをパラメータとして、ログインします。
	 * @param requestBody リクエストボディ
	 * @param callback レスポンスのコールバック
	 */
	public static void loginWithTwitter(JSONObject requestBody, ResponseCallback callback) {
		SakashoSystem.debugLog();
		new StringBuilder("requestBody ").append(requestBody.toString());

		postAuthRequest( requestBody, "/v1/token/twitter", callback );
	}

	/**
	 * LINE 連携でプレイヤーを作成・ログインします。
	 *
	 * @param keepOtherPlayerDevices 連携処理に渡す値
	 * @param callback 結果を受け取るコールバック
	 */
	public static void createPlayerFromLine(boolean keepOtherPlayerDevices, ResponseCallback callback) {
		LineLinkage.startCreatePlayer(keepOtherPlayerDevices, callback);
	}

	/**
	 * LINE アカウントをパラメータとして、ログインします。
	 * @param requestBody リクエストボディ
	 * @param callback レスポンスのコールバック
	 */
	public static void loginWithLine(JSONObject requestBody, ResponseCallback callback) {
		// ログを出力
		SakashoSystem.debugLog();
		new StringBuilder("requestBody ").append(requestBody.toString());

		postAuthRequest( requestBody, "/v1/token/line", callback );
	}

	/**
	 * Facebook 連携でプレイヤーを作成・ログインします。
	 *
	 * @param keepOtherPlayerDevices 連携処理に渡す値
	 * @param callback 結果を受け取るコールバック
	 */
	public static void createPlayerFromFacebook(final boolean keepOtherPlayerDevices, final ResponseCallback callback) {
		FacebookLinkage.startFacebookCreatePlayer( keepOtherPlayerDevices, callback );
	}


	/**
	 * Facebook アカウントをパラメータとして、プレイヤーの作成・ログインをします。
	 * @param requestBody リクエストボディ
	 * @param callback レスポンスのコールバック
	 */
	public static void loginWithFacebookV2(JSONObject requestBody, ResponseCallback callback) {
		// ログを出力
		SakashoSystem.debugLog();
		new StringBuilder().append("requestBody ")
		.append(requestBody.toString());

		postAuthRequest( requestBody, "/v2/token/facebook", callback );
	}
	
	/**
	 * ログイン状況を取得したのち、requestBody を path に送ってプレイヤーを作成・ログインします。
	 */
	private static void postAuthRequest(final JSONObject requestBody, final String path, final ResponseCallback callback) {
		try {
			String request = requestBody.toString();
			if ( request == null ) {
				// org.json's toString yields null when the object cannot be serialized; that case
				// is reported as ILLEGAL_ARGUMENT before any request is made.
				throw new IllegalArgumentException( "string validate error, string is null" );
			}
		} catch ( IllegalArgumentException e ) {
			ErrorDispatcher.respondErrorCode( callback, ApiErrorCode.ILLEGAL_ARGUMENT, null );
			return;
		}

		// The status check comes first: on success, including an invalid-token or missing-player
		// error turned into success, the body is posted. The status reply itself is not used.
		// Remaining status errors go straight to the callback.
		getStatus( new ResponseCallback() {
			@Override
			public void onResponse(int statusCode, ResponseHeader[] headers, byte[] response) {
				createPlayerFrom(requestBody);
			}
			
			@Override
			public void onError(int statusCode, String error, byte[] payload) {
				if (callback != null) {
					callback.onError(statusCode, error, payload);
				}
			}

			/** requestBody からプレイヤーを作成します。 */
			private void createPlayerFrom(JSONObject requestBody) {
				SakashoSystem.debugLog();
				new StringBuilder("createPlayerFrom() requestBody: ")
					.append(requestBody.toString());

				// デバイス名を取得する
				String deviceName = null;
				// A stored device name is reused only when a game store exists. Otherwise, or when
				// none is stored, a new one is generated.
				if ( SakashoSystem.getGameStore() != null ) {
					deviceName = SakashoSystem.getValue("sakasho_random_uuid");
				}
				if (deviceName == null) {
					deviceName = SakashoSystem.newDeviceName();
				}

				try {
					// The caller's requestBody object itself gets device_name and player_tokens
					// added; it is not copied.
					requestBody.put("device_name", deviceName);
					requestBody.put("player_tokens", buildPlayerTokens(SakashoSystem.getConnectingGameId()));
				}
				catch (JSONException e) {
					ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
					return;
				}

				// プレイヤートークン取得のリクエストを投げる
				SakashoRequest request = new SakashoRequest();
				request.apiPath = path;
				SakashoRequest postRequest = request.setActiveGameId( SakashoSystem.getActiveGameId() ).attachDeviceData(true);
				postRequest.httpMethod = 2;
				postRequest.requestBody = new JsonRequestBody( requestBody.toString() );
				// The deviceName chosen above is what CreatePlayerCallback stores after a
				// successful login.
				postRequest.sendDirect( new CreatePlayerCallback(callback, deviceName) );
			}

			@Override
			public int getToken() {
				return callback != null ? callback.getToken() : 0;
			}
		});
	}
	
	/**
	 * プレイヤートークン一覧を作成します。
	 * @return player_tokens 用の JSON 配列要素
	 * @throws JSONException
	 */
	private static JSONArray buildPlayerTokens(String activeGameId) throws JSONException {
		JSONArray tokens = new JSONArray();
		
		// Collects one entry for each game id returned for activeGameId. A game that lacks either
		// a token or a device name is skipped, so with two games where one has no device name, the
		// array holds one object. It can also be empty.
		for (String gameId : SakashoSystem.getTokenGameIds(activeGameId)) {
			String token = SakashoSystem.getValueFor(gameId, "SAKASHO_TOKEN_KEY");
			String deviceName = SakashoSystem.getValueFor(gameId, "sakasho_random_uuid");
			SakashoSystem.debugLog();
			new StringBuilder("gameId=") .append(gameId) .append(", playerToken=") .append(token) .append(", deviceName=") .append(deviceName);
			// token, deviceName がない場合は無効な tokens であるため、そのレコードを追加しない
			if(token != null && deviceName != null) {
				JSONObject json = new JSONObject();
				json.put("game_id", gameId);
				json.put("player_token", token);
				json.put("device_name", deviceName);
				tokens.put(json);
			}
		}
		
		return tokens;
	}
	
	/**
	 * プレイヤー作成・ログインのレスポンスを受け取るコールバックです。
	 * プレイヤートークンとデバイス名を永続化したのちセッションを取得し、
	 * player_id と player_account_status のみを callback に渡します。
	 */
	static final class CreatePlayerCallback implements ResponseCallback {
		/**
		 * Only these two keys of the session reply reach the delegate after a login or player
		 * creation.
		 */
		private static final Set<String> ALLOWED_PLAYER_KEYS = Collections.unmodifiableSet( new HashSet<String>(Arrays.asList( new String[] {
			"player_id",
			"player_account_status",
		} ) ) );
		
		/** コールバックの元となるデリゲートです。 */
		private ResponseCallback delegate;
		/** 保存するデバイス名です。 */
		private String deviceName;
		
		public CreatePlayerCallback(ResponseCallback delegate, String deviceName) {
			super();
			this.delegate = delegate;
			this.deviceName = deviceName;
		}
		@Override
		public void onResponse(int statusCode, ResponseHeader[] headers,
                               byte[] responseBody) {
			// レスポンスをデコードする
			String jsonString = ResponseDecoder.decode(responseBody);
			
			// プレイヤーの特定に必要な情報を取り出す
			SakashoSystem.debugLog();
			new StringBuilder("onSuccess: ").append(jsonString);
			String activeGameId, playerToken;
			try {
				JSONObject json = new JSONObject(jsonString);
				
				playerToken = json.getString("player_token");
				activeGameId = json.getString("active_game_id");
			}
			catch (JSONException e) {
				ErrorDispatcher.respondErrorCode(this.delegate, ApiErrorCode.INTERNAL_SERVER_ERROR, "Can't parse response JSON: " + jsonString);
				return;
			}
			
			// 永続化すべきデータを保存する
			SakashoSystem.setActiveGameId(activeGameId);
			// The active game id is set before its old values are cleared and the new token is
			// stored. A clear failure reports an error and stores nothing.
			if(!SakashoSystem.clearValuesFor(activeGameId))
			{
				ErrorDispatcher.respondError(delegate, "Can't clear old player values");
			}
			else if (SakashoSystem.putValue("SAKASHO_TOKEN_KEY", playerToken)
				&& SakashoSystem.putValue("sakasho_random_uuid", this.deviceName))
			{
				// プレイヤーの情報が永続化できた場合、
				// セッションを取得し、その結果を元の delegate に返す
				restoreSession(new ResponseCallback() {
					// Runs only after the token and device name were both stored. The session
					// reply is cut down to player_id and player_account_status before the delegate
					// gets it.
					@Override
					public void onResponse(int statusCode, ResponseHeader[] headers, byte[] response) {
						if (CreatePlayerCallback.this.delegate != null) {
							// レスポンスに含まれるプレイヤー関連の情報のみ抜き出す
							String jsonString = ResponseDecoder.decode(response);
							try {
								JSONObject json = new JSONObject(jsonString);
								
								json = JsonFieldReader.filterKeys( json, ALLOWED_PLAYER_KEYS, true );
								
								// 値を設定したレスポンスを元のコールバックから渡す
								byte[] newResponse = ResponseDecoder.encode(json.toString());
								CreatePlayerCallback.this.delegate.onResponse(statusCode, headers, newResponse);
							} catch (JSONException e) {
								// JSON 変換に失敗した場合、エラーを返す
								ErrorDispatcher.respondError(CreatePlayerCallback.this.delegate, "Can't parse response json: " + jsonString);
							}
						}
					}
					
					@Override
					public void onError(int statusCode, String error, byte[] payload) {
						if (CreatePlayerCallback.this.delegate != null) {
							// エラーが発生した場合、それを元の delegate に渡す
							CreatePlayerCallback.this.delegate.onError(statusCode, error, payload);
						}
					}
					
					@Override
					public int getToken() {
						return CreatePlayerCallback.this.delegate != null ?
								CreatePlayerCallback.this.delegate.getToken() : 0;
					}
				});
			} else {
				// 情報が保存できない場合、エラーをコールバック内に返す
				SakashoSystem.removeValue("SAKASHO_TOKEN_KEY");
				// The && above skips the device name write when the token write fails. Both keys
				// are removed here, so no half-stored pair is left behind.
				SakashoSystem.removeValue("sakasho_random_uuid");
				ErrorDispatcher.respondError(this.delegate, "Can't store player token or device name: " + playerToken + ", " + this.deviceName);
			}
		}
		
		@Override
		public void onError(int statusCode, String error, byte[] payload) {
			// エラーが発生した場合、それを元の delegate に渡す
			if (this.delegate != null) {
				this.delegate.onError(statusCode, error, payload);
			}
		}
		
		@Override
		public int getToken() {
			return delegate != null ? delegate.getToken() : 0;
		}
	}


	/**
	 * Set backup values of SAKASHO_TOKEN_KEY and sakasho_random_uuid.
	 *
	 * @param gameId for deciding where to save
	 * @return true if every step succeeded
	 */
	public static boolean backupTokens(String gameId) {
		boolean ret;

		// An existing backup of either value is kept as it is. Only when neither backup exists are
		// the current token and device name copied, and & makes both copies run even if the first
		// fails.
		Object token = SakashoSystem.getValueFor( gameId, "SAKASHO_TOKEN_KEY.backup" );
		if (token != null) {
			ret = true;
		} else {
			// also check the backup of the device name
			if (SakashoSystem.getValueFor( gameId, "sakasho_random_uuid.backup" ) != null) {
				ret = true;
			} else {
				ret = true;

				ret = ret & SakashoSystem.putValueFor( gameId,
                        "SAKASHO_TOKEN_KEY.backup",
                        SakashoSystem.getValueFor(gameId, "SAKASHO_TOKEN_KEY") );
				ret = ret & SakashoSystem.putValueFor( gameId,
                        "sakasho_random_uuid.backup",
                        SakashoSystem.getValueFor(gameId, "sakasho_random_uuid") );
			}
		}

		// Only a failed copy stops here. After that the live keys are removed whether or not a
		// backup had to be made.
		if (!ret) return false;

		// Delete keys; both are always attempted
		ret = SakashoSystem.removeValueFor( gameId, "SAKASHO_TOKEN_KEY" );
		// The removal runs before && reads ret, so both keys are always attempted; the result is
		// true only if both removals succeed.
		ret = SakashoSystem.removeValueFor( gameId, "sakasho_random_uuid" ) && ret;

		return ret;
	}


	/**
	 * セッション情報をクリアします。
	 */
	public static void resetSession() {
		// Clears the session and then prepares a new one, ignoring whether preparation succeeds or
		// fails.
		SakashoSystem.clearSession();
		
		SakashoSystem.debugLog();
		SakashoLogin.prepareSession(new ResponseCallback() {
			@Override
			public void onResponse(int status, ResponseHeader[] headers,
					byte[] response) {
				return;
			}

			@Override
			public void onError(int statusCode, String error, byte[] payload) {
				// NOP
			}
			
			@Override
			public int getToken() {
				return 0;
			}
		});
	}
	
	/**
	 * デバイス名 (sakasho_random_uuid) を保存します。
	 * @param value 保存する値
	 * @param gameId 保存するゲームID
	 */
	public static void setDeviceName(String value, String gameId)
	{
		// The arguments run (value, gameId), but the store call takes gameId first.
		SakashoSystem.putValueFor(gameId, "sakasho_random_uuid", value);
	}
	
	/**
	 * デバイス名を取得します。
	 * @param gameId デバイス名の取得先のゲームID
	 * @param callback リクエストに対するコールバック
	 */
	public static void getDeviceName(String gameId, ResponseCallback callback) {
		// A missing device name is sent as JSON null, giving {"device_name":null}. The callback is
		// called before this method returns, always with status 200 and no headers.
		Object deviceName = SakashoSystem.getValueFor(gameId, "sakasho_random_uuid");
		if(deviceName == null)
		{
			deviceName = JSONObject.NULL;
		}
		
		// レスポンスを構築する
		try {
			JSONObject json = new JSONObject();
			json.put("device_name", deviceName);
			callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(json.toString()));
			return;
		} catch (JSONException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
			return;
		}
	}
	
	/**
	 * ユーザートークンを取得します。
	 * @param gameId ユーザートークンの取得先のゲームID
	 * @param callback リクエストに対するコールバック
	 */
	public static void getUserToken(String gameId, ResponseCallback callback) {
		// Same shape as getDeviceName: {"user_token":null} when no token is stored for gameId.
		Object userToken = SakashoSystem.getValueFor(gameId, "SAKASHO_TOKEN_KEY");
		if(userToken == null)
		{
			userToken = JSONObject.NULL;
		}
		
		// レスポンスを構築する
		try {
			JSONObject json = new JSONObject();
			json.put("user_token", userToken);
			callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(json.toString()));
			return;
		} catch (JSONException e) {
			ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
			return;
		}
	}
	
	/**
	 * ユーザートークンを設定します。
	 * @param userToken 設定するユーザートークン
	 * @param gameId ユーザートークンの設定先のゲームID
	 */
	public static void setUserToken(String userToken, String gameId)
	{
		SakashoSystem.putValueFor(gameId, "SAKASHO_TOKEN_KEY", userToken);
	}


	/**
	 * デバイスをアクティベートし、その後ログイン状況を取得します。
	 *
	 * @param  callback  コールバック関数を受け取るクラス
	 */
	public static void activateDevice(final ResponseCallback callback) {
		// The order is prepareSession, then /v3/token/activate_device, then /v1/status; each step
		// starts only after the previous one succeeds. The activation reply body is discarded, and
		// the callback receives the status reply. The push server version is cleared both before
		// and after.
		SakashoSystem.debugLog();
		PushRegistration.clearServerVersion();
		SakashoLogin.prepareSession(new ResponseCallback() {
			@Override
			public void onResponse(int statusCode, ResponseHeader[] headers,
			                       byte[] response) {
				JSONObject requestBody = new JSONObject();

				try {
					requestBody.put("player_tokens", buildPlayerTokens(SakashoSystem.getConnectingGameId()));
				}
				catch (JSONException e) {
					ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
					return;
				}

				// アクティベートのリクエストを投げる
				SakashoRequest request = new SakashoRequest();
				request.apiPath = "/v3/token/activate_device";
				SakashoRequest postRequest = request.setActiveGameId( SakashoSystem.getActiveGameId() ).attachDeviceData(true);
				postRequest.httpMethod = 1;
				postRequest.requestBody = new JsonRequestBody( requestBody.toString() );
				postRequest.sendDirect(
						new ResponseCallback() {
							@Override
							public void onResponse(int statusCode, ResponseHeader[] headers, byte[] responseBody) {
								getStatus( new ResponseCallback() {
									@Override
									public void onResponse(int statusCode, ResponseHeader[] headers, byte[] response) {
										PushRegistration.clearServerVersion();
										callback.onResponse(statusCode, headers, response);
									}

									@Override
									public void onError(int statusCode, String error, byte[] payload) {
										if ( callback != null ) {
											callback.onError( statusCode, error, payload );
										}
									}

									@Override
									public int getToken() {
										return callback != null ? callback.getToken() : 0;
									}
								} );
							}

							@Override
							public void onError(int statusCode, String error, byte[] payload) {
								// These handlers, and the prepareSession one below, call callback
								// without a null check, so activateDevice needs a non-null
								// callback.
								callback.onError(statusCode, error, payload);
							}

							@Override
							public int getToken() {
								return callback.getToken();
							}
						} );
			}

			// If SakashoLogin.prepareSession fails, activation stops and the callback gets its error.
			@Override
			public void onError(int statusCode, String error, byte[] payload) {
				callback.onError(statusCode, error, payload);
			}

			@Override
			public int getToken() {
				// The token of the prepareSession wrapper is always 0 here, not the callback's.
				return 0;
			}
		});

	}

	/**
	 * デバッグ用に、指定したプレイヤーでログインします。
	 *
	 * @param playerId 認証するプレイヤーのプレイヤー ID
	 * @param callback コールバック
	 */
	public static void loginWithPlayerIdDebug(int playerId, ResponseCallback callback) {
		JSONObject requestBody = new JSONObject();

		try {
			requestBody.put("original_player_id", playerId);

			// Uses the same status-then-post flow as the other logins, with only
			// original_player_id in the body.
			postAuthRequest( requestBody, "/v1/token/debug_switch_player", callback );
		} catch (JSONException e) {
			ErrorDispatcher.respondError(callback, "Can't make JSON.");
		}
	}

	/**
	 * Google の ID トークンでログインします。
	 * @param keepOtherPlayerDevices keep_other_player_devices に設定する値
	 * @param token idToken
	 * @param callback 結果をコールバックで受け取ります。
	 */
	public static void loginWithGoogleIdToken(boolean keepOtherPlayerDevices, String token, ResponseCallback callback) {
		String restPath = "/v1/token/google";
		new StringBuilder().append(restPath);

		// JSON ボディを構築
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put( "id_token", token );
			requestBody.put( "keep_other_player_devices", keepOtherPlayerDevices );
		} catch ( JSONException e) {
			ErrorDispatcher.respondError( callback, e.getMessage() );
			return;
		}

		// The same path string is used for both the log builder and the request.
		postAuthRequest( requestBody, restPath, callback );
	}

	/**
	 * コールバックに、未対応の API 呼び出しのエラーを送る
	 * @param callback
	 */
	public static void failWithError(ResponseCallback callback) {
		// Reports UNSUPPORTED_API_CALLED with no message.
		ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.UNSUPPORTED_API_CALLED, null);
	}

    /**
     * Google サインインでプレイヤーを作成します。
     *
     * @param keepOtherPlayerDevices サインイン処理に渡す値
     * @param callback レスポンスのコールバック
     */
    public static void createPlayerFromGoogle(final boolean keepOtherPlayerDevices, final ResponseCallback callback) {
        // checkClientId が false の場合のみ、コールバックと設定を保持してサインインを開始する
        if( GoogleLinkageApi.checkClientId( callback ) ) return;
        // The callback and flag live in static fields of GoogleLinkageApi, so a second call before
        // sign-in completes replaces the first one's values.
        GoogleLinkageApi.callback = callback;
        GoogleLinkageApi.keepOtherPlayerDevices = keepOtherPlayerDevices;

		GoogleLinkageApi.startGoogleSignIn("create");
    }
}
