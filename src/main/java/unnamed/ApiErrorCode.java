/*
 * Provides a fixed set of API error codes, each pairing a name string with an integer stored in
 * httpStatus. The instances are created once, in declaration order, when the class is first
 * initialized. Because the constructor is private, callers can only pick one of these constants.
 * The class does not override equals, so a code compares equal only to itself, by identity, or by
 * reading its name. The integer is not unique and is not always a standard HTTP status. Many codes
 * share 400, 403, 404 or 409, and some use 0 or client-side values such as 603, 1001 or 1201. Code
 * that must tell two errors apart therefore has to compare the instance or its name, not
 * httpStatus.
 */
package unnamed;

/**
 * API系エラーコード
 *
 * エラー名とHTTPステータスの組を定数として持つ。
 */
public final class ApiErrorCode {

	/** エラー名 */
	public String name;

	/** HTTPステータス */
	public int httpStatus;

	/**
	 * Private, so the constants below are the only instances that can ever exist and no caller can
	 * mint a new code at run time. The argument named status is stored as httpStatus. Neither
	 * argument is checked: the name need not match the field identifier, and the status need not
	 * lie in the HTTP range.
	 */
	private ApiErrorCode(String name, int status) {
		// The name is the only reliable way to separate codes that share a status. For example,
		// FRIEND_NOT_FOUND and GUILD_NOT_FOUND both carry 404 and differ only in this string.
		this.name = name;
		// Any int is accepted, including 0 for UNKNOWN and 1201 for GCM_NOT_SUPPORTED. Code that
		// turns this value into a real HTTP response must handle values outside 100 to 599.
		this.httpStatus = status;
	}

	// ビルドで適用したプロパティが異なる設定の場合にリクエストしたものが発行するエラー
	public static final ApiErrorCode WRONG_ENVIRONMENT = new ApiErrorCode("WRONG_ENVIRONMENT", 400);
	// クライアントのバージョンが要求バージョンを満たさないリクエストは拒否(サーバが発するエラー)
	public static final ApiErrorCode OLDER_REQUIREMENT_CLIENT_VERSION = new ApiErrorCode("OLDER_REQUIREMENT_CLIENT_VERSION", 400);
	// 時刻調整判定されていた場合にリクエストするとこのエラーが発行
	public static final ApiErrorCode FORBIDDEN_BY_TIME_ADJUSTMENT = new ApiErrorCode("FORBIDDEN_BY_TIME_ADJUSTMENT", 403);

	/**
	 * Carries 400 like WRONG_ENVIRONMENT and OLDER_REQUIREMENT_CLIENT_VERSION above, so a 400
	 * check alone cannot tell a decode failure from a version or environment mismatch.
	 */
	public static final ApiErrorCode JWT_DECODE_ERROR = new ApiErrorCode("JWT_DECODE_ERROR", 400);

	/**
	 * Uses 400, while the two forbidden-style codes nearby, FORBIDDEN_BY_TIME_ADJUSTMENT and
	 * MASTER_GROUP_FORBIDDEN, use 403.
	 */
	public static final ApiErrorCode PLAYER_NOT_MATCH = new ApiErrorCode("PLAYER_NOT_MATCH", 400);

	/**
	 * Carries 403, the same as FORBIDDEN_BY_TIME_ADJUSTMENT and RIGHT_REQUIRED further down.
	 */
	public static final ApiErrorCode MASTER_GROUP_FORBIDDEN = new ApiErrorCode("MASTER_GROUP_FORBIDDEN", 403);

	/**
	 * Uses 409, as RIGHT_STACK_PERIOD_OVERFLOW does later. The next five codes use client-side
	 * values (605, 606, 608, 1101, 1102) that lie outside the standard HTTP status range.
	 */
	public static final ApiErrorCode MASTER_GROUP_STACK_PERIOD_OVERFLOW = new ApiErrorCode("MASTER_GROUP_STACK_PERIOD_OVERFLOW", 409);

	// セッションが切断された場合に発行される
	public static final ApiErrorCode PLAYER_SESSION_CLOSED = new ApiErrorCode("PLAYER_SESSION_CLOSED", 605);
	// ログアウトをキャンセルした場合に発行
	public static final ApiErrorCode LOGOUT_CANCELLED = new ApiErrorCode("LOGOUT_CANCELLED", 606);
	// APICallのキャンセル時に発生する
	public static final ApiErrorCode API_CALL_CANCELLED = new ApiErrorCode("API_CALL_CANCELLED", 608);
	// loginのキャンセル時に発生する
	public static final ApiErrorCode LOGIN_CANCELLED = new ApiErrorCode("LOGIN_CANCELLED", 1101);
	// ログイン中に追加でログインしようとすると発行される
	public static final ApiErrorCode LOGIN_IN_PROGRESS  = new ApiErrorCode("LOGIN_IN_PROGRESS", 1102);

	// ------------------------------------------------------------------------------
	// コマンド系汎用エラー
	// ------------------------------------------------------------------------------
	// 不明なエラー
	public static final ApiErrorCode UNKNOWN = new ApiErrorCode("UNKNOWN", 0);
	// 内部処理エラー
	public static final ApiErrorCode INTERNAL_SERVER_ERROR = new ApiErrorCode("INTERNAL_SERVER_ERROR", 500);
	// 回線エラー
	public static final ApiErrorCode NETWORK_ERROR = new ApiErrorCode("NETWORK_ERROR", 603);
	// 内部処理エラー
	public static final ApiErrorCode INTERNAL_CLIENT_ERROR = new ApiErrorCode("INTERNAL_CLIENT_ERROR", 600);
	// 存在しないコマンドが実行された
	public static final ApiErrorCode UNSUPPORTED_API_CALLED = new ApiErrorCode("UNSUPPORTED_API_CALLED", 604);

	/**
	 * One of three master-data lookups that return 404, with MASTER_SINGLE_DATA_NOT_FOUND and
	 * MASTER_DATA_IDS_NOT_FOUND. Other declarations sit between them, so find them by name, not by
	 * position.
	 */
	public static final ApiErrorCode MASTER_DATA_NOT_FOUND = new ApiErrorCode("MASTER_DATA_NOT_FOUND", 404);

	/**
	 * Same 404 as MASTER_DATA_NOT_FOUND; the name is the only difference between the two.
	 */
	public static final ApiErrorCode MASTER_SINGLE_DATA_NOT_FOUND = new ApiErrorCode("MASTER_SINGLE_DATA_NOT_FOUND", 404);

	// 不当な引数
	public static final ApiErrorCode ILLEGAL_ARGUMENT = new ApiErrorCode("ILLEGAL_ARGUMENT", 602);

	/**
	 * The third 404 master-data lookup. It is declared after ILLEGAL_ARGUMENT, whose 602 is a
	 * client-side value, not an HTTP status.
	 */
	public static final ApiErrorCode MASTER_DATA_IDS_NOT_FOUND = new ApiErrorCode("MASTER_DATA_IDS_NOT_FOUND", 404);

	// クライアントから受け取ったリクエストに許容されない変数が含まれている場合のエラー
	public static final ApiErrorCode REQUEST_PARAMETER_NOT_ALLOWED = new ApiErrorCode("REQUEST_PARAMETER_NOT_ALLOWED", 400);

	// 条件にマッチする情報が見つからない
	public static final ApiErrorCode INFORMATION_NOT_FOUND = new ApiErrorCode("INFORMATION_NOT_FOUND", 404);

	// ロットの残数を超えた更新を行おうとした場合
	public static final ApiErrorCode LOT_REST_COUNT_NOT_ENOUGH = new ApiErrorCode("LOT_REST_COUNT_NOT_ENOUGH", 409);

	// クライアントから受け取ったリクエストがトランザクションタイプに応じて許容されない変数が含まれている場合のエラー
	public static final ApiErrorCode REQUEST_TRANSACTION_NOT_ALLOWED = new ApiErrorCode("REQUEST_TRANSACTION_NOT_ALLOWED", 400);

	/**
	 * 404, grouped with the lot and product lookups such as LOT_PRODUCT_NOT_FOUND.
	 */
	public static final ApiErrorCode PRODUCT_NOT_FOUND = new ApiErrorCode("PRODUCT_NOT_FOUND", 404);

	/**
	 * Uses 409, like LOT_REST_COUNT_NOT_ENOUGH above. This keeps quantity shortages apart from the
	 * 404 lookups such as PRODUCT_NOT_FOUND.
	 */
	public static final ApiErrorCode PRODUCT_REST_QUANTITY_NOT_ENOUGH = new ApiErrorCode("PRODUCT_REST_QUANTITY_NOT_ENOUGH", 409);

	// 購入に失敗した場合
	public static final ApiErrorCode PURCHASING_FAILED = new ApiErrorCode("PURCHASING_FAILED", 1001);

	/**
	 * 404. This is the lot-specific counterpart of PRODUCT_NOT_FOUND; a status check cannot
	 * separate the two.
	 */
	public static final ApiErrorCode LOT_PRODUCT_NOT_FOUND = new ApiErrorCode("LOT_PRODUCT_NOT_FOUND", 404);

	// クライアントから受け取ったリクエストがラウンドタイプに応じて許容されない変数が含まれている場合のエラー
	public static final ApiErrorCode REQUEST_ROUND_NOT_ALLOWED = new ApiErrorCode("REQUEST_ROUND_NOT_ALLOWED", 400);

	// 既に最大ラウンドに達しているプレイヤーボックスをアップグレードした場合のエラー
	public static final ApiErrorCode PLAYER_BOX_ALREADY_MAX_ROUND = new ApiErrorCode("PLAYER_BOX_ALREADY_MAX_ROUND", 409);

	// アップグレードできないプレイヤーボックスをアップグレードした場合のエラー
	public static final ApiErrorCode PLAYER_BOX_NOT_UPGRADABLE = new ApiErrorCode("PLAYER_BOX_NOT_UPGRADABLE", 409);

	/**
	 * Uses 404, while the two player-box upgrade codes just above use 409.
	 */
	public static final ApiErrorCode PLAYER_BOX_NOT_FOUND = new ApiErrorCode("PLAYER_BOX_NOT_FOUND", 404);

	/**
	 * Uses 409, the same as SERIAL_CODE_ALREADY_USED_BY_SOMEONE on the next line. Only the name
	 * says whether the caller or another player used the code.
	 */
	public static final ApiErrorCode SERIAL_CODE_ALREADY_USED = new ApiErrorCode("SERIAL_CODE_ALREADY_USED", 409);

	/**
	 * Same 409 as SERIAL_CODE_ALREADY_USED; the two are separate instances and never equal.
	 */
	public static final ApiErrorCode SERIAL_CODE_ALREADY_USED_BY_SOMEONE = new ApiErrorCode("SERIAL_CODE_ALREADY_USED_BY_SOMEONE", 409);

	/**
	 * 404 for an unknown serial code. CODE_GROUP_NOT_FOUND, further down, also uses 404.
	 */
	public static final ApiErrorCode SERIAL_CODE_NOT_FOUND = new ApiErrorCode("SERIAL_CODE_NOT_FOUND", 404);

	/**
	 * Uses 406, as SERIAL_CODE_REQUIRED later does; the missing-input serial codes share this
	 * status.
	 */
	public static final ApiErrorCode SERIAL_CODE_GROUP_REQUIRED = new ApiErrorCode("SERIAL_CODE_GROUP_REQUIRED", 406);

	/**
	 * Uses 409, whereas INVALID_PLAYER_TOKEN, in the authentication group further down, uses 400.
	 */
	public static final ApiErrorCode PLAYER_TOKEN_CHECK_FAILED = new ApiErrorCode("PLAYER_TOKEN_CHECK_FAILED", 409);

	// プレイヤー名にNGワードが含まれていた場合のエラー
	public static final ApiErrorCode PLAYER_INCLUDED_NG_WORDS = new ApiErrorCode("PLAYER_INCLUDED_NG_WORDS", 406);

	/**
	 * Uses 406, like PLAYER_INCLUDED_NG_WORDS just above and INCLUDED_NG_WORDS later.
	 * NG_WORD_INCLUDED in the board group uses 403.
	 */
	public static final ApiErrorCode PLAYER_VALIDATION_FAILED = new ApiErrorCode("PLAYER_VALIDATION_FAILED", 406);

	// プレイヤーアイテムが存在しない
	public static final ApiErrorCode INVENTORY_NOT_FOUND = new ApiErrorCode("INVENTORY_NOT_FOUND", 404);

	/**
	 * 409, alongside the other check-failed code PLAYER_TOKEN_CHECK_FAILED.
	 */
	public static final ApiErrorCode PLAYER_UPDATED_AT_CHECK_FAILED = new ApiErrorCode("PLAYER_UPDATED_AT_CHECK_FAILED", 409);

	// プレイヤーが存在しない
	public static final ApiErrorCode PLAYER_NOT_FOUND = new ApiErrorCode("PLAYER_NOT_FOUND", 404);

	/**
	 * 400. It stays separate from SORT_BY_INVALID and SORT_ORDER_INVALID in the board group, which
	 * also use 400.
	 */
	public static final ApiErrorCode INVALID_SORT_TARGET = new ApiErrorCode("INVALID_SORT_TARGET", 400);

	// プレイヤー検索キーが見つからない
	public static final ApiErrorCode PLAYER_SEARCH_KEY_NOT_FOUND = new ApiErrorCode("PLAYER_SEARCH_KEY_NOT_FOUND", 404);

	// プレイヤー検索キーが存在しない
	public static final ApiErrorCode PLAYER_SEARCH_KEY_NOT_EXIST = new ApiErrorCode("PLAYER_SEARCH_KEY_NOT_EXIST", 400);

	// 指定したデータ型の設定がNamespaceにない場合
	public static final ApiErrorCode INVALID_DATA_TYPE = new ApiErrorCode("INVALID_DATA_TYPE", 400);
	// 許可されていないNamespaceがリクエストされた場合
	public static final ApiErrorCode NOT_PERMITTED_NAMESPACES = new ApiErrorCode("NOT_PERMITTED_NAMESPACES", 400);

	// プレイヤーIDが見つからない
	public static final ApiErrorCode PLAYER_ID_NOT_FOUND = new ApiErrorCode("PLAYER_ID_NOT_FOUND", 409);
	// 上限値を超える、プレイヤーIDを指定された場合
	public static final ApiErrorCode LIMIT_OVER_PLAYER_IDS = new ApiErrorCode("LIMIT_OVER_PLAYER_IDS", 400);
	// 通常アイテムが含まれている場合
	public static final ApiErrorCode NORMAL_ITEM_INCLUDED = new ApiErrorCode("NORMAL_ITEM_INCLUDED", 400);

	/**
	 * 404, next to ASSET_NOT_FOUND, which shares the same status.
	 */
	public static final ApiErrorCode LIST_FILE_NOT_FOUND = new ApiErrorCode("LIST_FILE_NOT_FOUND", 404);
	// 要求されたアセットが存在しない場合のエラー
	public static final ApiErrorCode ASSET_NOT_FOUND = new ApiErrorCode("ASSET_NOT_FOUND", 404);

	/**
	 * 404, while the two other login-bonus codes below use 409.
	 */
	public static final ApiErrorCode LOGIN_BONUS_NOT_FOUND = new ApiErrorCode("LOGIN_BONUS_NOT_FOUND", 404);

	// 既にログイン済みの場合
	public static final ApiErrorCode PLAYER_ALREADY_LOGINED = new ApiErrorCode("PLAYER_ALREADY_LOGINED", 0);

	/**
	 * 409, shared with LOGIN_BONUS_FINISHED; only the name tells a repeat claim from a finished
	 * bonus.
	 */
	public static final ApiErrorCode LOGIN_BONUS_ALREADY_RECEIVED = new ApiErrorCode("LOGIN_BONUS_ALREADY_RECEIVED", 409);

	/**
	 * 409, matching LOGIN_BONUS_ALREADY_RECEIVED.
	 */
	public static final ApiErrorCode LOGIN_BONUS_FINISHED = new ApiErrorCode("LOGIN_BONUS_FINISHED", 409);

	/**
	 * Opens the friend group. Lookups there use 404 and state conflicts use 409.
	 */
	public static final ApiErrorCode FRIEND_NOT_FOUND = new ApiErrorCode("FRIEND_NOT_FOUND", 404);
	/**
	 * 409, so it groups with the conflict codes rather than with FRIEND_REQUEST_FORBIDDEN.
	 */
	public static final ApiErrorCode USE_FACEBOOK_FORCE_FRIEND = new ApiErrorCode("USE_FACEBOOK_FORCE_FRIEND", 409);
	/**
	 * The only 403 in the friend group.
	 */
	public static final ApiErrorCode FRIEND_REQUEST_FORBIDDEN = new ApiErrorCode("FRIEND_REQUEST_FORBIDDEN", 403);
	/**
	 * First of four ALREADY_ friend codes, all 409; they differ only by name.
	 */
	public static final ApiErrorCode ALREADY_BECOME_FRIEND = new ApiErrorCode("ALREADY_BECOME_FRIEND", 409);
	/**
	 * 409, the same as the other ALREADY_ friend codes.
	 */
	public static final ApiErrorCode ALREADY_RECEIVED_FRIEND_REQUEST = new ApiErrorCode("ALREADY_RECEIVED_FRIEND_REQUEST", 409);
	/**
	 * 409, the same as the other ALREADY_ friend codes.
	 */
	public static final ApiErrorCode ALREADY_BLOCKED_FRIEND_REQUEST = new ApiErrorCode("ALREADY_BLOCKED_FRIEND_REQUEST", 409);
	/**
	 * 409, the same as the other ALREADY_ friend codes.
	 */
	public static final ApiErrorCode ALREADY_SENT_FRIEND_REQUEST = new ApiErrorCode("ALREADY_SENT_FRIEND_REQUEST", 409);
	/**
	 * The constructor call runs over two lines; its status is 409.
	 */
	public static final ApiErrorCode TARGET_PLAYER_FRIEND_LIMIT_EXCEEDED = new ApiErrorCode("TARGET_PLAYER_FRIEND_LIMIT_EXCEEDED",
			409);
	/**
	 * 404, like FRIEND_NOT_FOUND.
	 */
	public static final ApiErrorCode FRIEND_REQUEST_NOT_FOUND = new ApiErrorCode("FRIEND_REQUEST_NOT_FOUND", 404);
	/**
	 * 409, matching TARGET_PLAYER_FRIEND_LIMIT_EXCEEDED above.
	 */
	public static final ApiErrorCode FRIEND_LIMIT_EXCEEDED = new ApiErrorCode("FRIEND_LIMIT_EXCEEDED", 409);
	/**
	 * 400, separate from REQUEST_PARAMETER_NOT_ALLOWED above, which also uses 400.
	 */
	public static final ApiErrorCode REQUEST_BODY_NOT_ALLOWED = new ApiErrorCode("REQUEST_BODY_NOT_ALLOWED", 400);
	/**
	 * 400.
	 */
	public static final ApiErrorCode CANNOT_LOWER_FRIENDS_LIMIT = new ApiErrorCode("CANNOT_LOWER_FRIENDS_LIMIT", 400);
	/**
	 * Uses 400, unlike the 409 of FRIEND_LIMIT_EXCEEDED and TARGET_PLAYER_FRIEND_LIMIT_EXCEEDED.
	 */
	public static final ApiErrorCode SYSTEM_FRIENDS_LIMIT_EXCEEDED = new ApiErrorCode("SYSTEM_FRIENDS_LIMIT_EXCEEDED", 400);

	/**
	 * One of three codes with status 0, with UNKNOWN and PLAYER_ALREADY_LOGINED. Status 0 cannot
	 * be sent as an HTTP status, and status alone cannot separate these three.
	 */
	public static final ApiErrorCode DONT_SEND_SELF_MESSAGE_QUEUE = new ApiErrorCode("DONT_SEND_SELF_MESSAGE_QUEUE", 0);

	/**
	 * 409.
	 */
	public static final ApiErrorCode DUPLICATE_PLAYER_ID = new ApiErrorCode("DUPLICATE_PLAYER_ID", 409);

	/**
	 * One of several JSON parse codes that use 400, with PLAYER_DATA_JSON_PARSE_ERROR,
	 * REQUEST_BODY_JSON_PARSE_ERROR and LOG_JSON_PARSE_ERROR. INVALID_JSON_PATCH uses 406 instead.
	 */
	public static final ApiErrorCode MESSAGE_JSON_PARSE_ERROR = new ApiErrorCode("MESSAGE_JSON_PARSE_ERROR", 400);

	/**
	 * 409.
	 */
	public static final ApiErrorCode OVER_EXPIRED_VALUE = new ApiErrorCode("OVER_EXPIRED_VALUE", 409);

	/**
	 * 400, the same as the other JSON parse codes.
	 */
	public static final ApiErrorCode PLAYER_DATA_JSON_PARSE_ERROR = new ApiErrorCode("PLAYER_DATA_JSON_PARSE_ERROR", 400);

	/**
	 * 404.
	 */
	public static final ApiErrorCode MESSAGE_QUEUE_NOT_FOUND = new ApiErrorCode("MESSAGE_QUEUE_NOT_FOUND", 404);

	/**
	 * Uses 403, like GAME_NOT_TWITTER_LINKAGE and GAME_NOT_LINE_LINKAGE later.
	 */
	public static final ApiErrorCode GAME_NOT_FACEBOOK_LINKAGE = new ApiErrorCode("GAME_NOT_FACEBOOK_LINKAGE", 403);

	/**
	 * Uses 400 rather than the 409 used by ALREADY_BECOME_FRIEND.
	 * ANOTHER_FACEBOOK_USER_ID_ALREADY_EXISTS further down also uses 400.
	 */
	public static final ApiErrorCode FACEBOOK_USER_ID_ALREADY_EXISTS = new ApiErrorCode("FACEBOOK_USER_ID_ALREADY_EXISTS", 400);

	/**
	 * 400, shared with NO_MATCH_FACEBOOK_APPLICATION_ID below.
	 */
	public static final ApiErrorCode FACEBOOK_ACCESS_TOKEN_ERROR = new ApiErrorCode("FACEBOOK_ACCESS_TOKEN_ERROR", 400);

	// FacebookのApplicationIdが一致しなかった。
	public static final ApiErrorCode NO_MATCH_FACEBOOK_APPLICATION_ID = new ApiErrorCode("NO_MATCH_FACEBOOK_APPLICATION_ID", 400);

	/**
	 * 400, in the same JSON parse family as MESSAGE_JSON_PARSE_ERROR.
	 */
	public static final ApiErrorCode REQUEST_BODY_JSON_PARSE_ERROR = new ApiErrorCode("REQUEST_BODY_JSON_PARSE_ERROR", 400);

	/**
	 * 404, matching PLAYER_TWITTER_DATA_NOT_FOUND, PLAYER_LINE_DATA_NOT_FOUND and
	 * PLAYER_GOOGLE_DATA_NOT_FOUND.
	 */
	public static final ApiErrorCode PLAYER_FACEBOOK_DATA_NOT_FOUND = new ApiErrorCode("PLAYER_FACEBOOK_DATA_NOT_FOUND", 404);

	// ランキングがクローズされている
	public static final ApiErrorCode RANKING_CLOSED = new ApiErrorCode("RANKING_CLOSED", 409);
	/**
	 * 404 for a missing ranking. The ranking-state codes around it, such as RANKING_CLOSED and
	 * RANKING_NOT_OPEN, use 409.
	 */
	public static final ApiErrorCode RANKING_NOT_FOUND = new ApiErrorCode("RANKING_NOT_FOUND", 404);
	// ランキングがオープン前
	public static final ApiErrorCode RANKING_NOT_OPEN = new ApiErrorCode("RANKING_NOT_OPEN", 409);
	// ランキングが生成されていない場合に発行
	public static final ApiErrorCode RANKING_NOT_GENERATED = new ApiErrorCode("RANKING_NOT_GENERATED", 409);
	// ランキングに属していない.
	public static final ApiErrorCode RANKING_PLAYER_NOT_FOUND = new ApiErrorCode("RANKING_PLAYER_NOT_FOUND", 404);
	// ランキングのスコアを更新しようとしたが、すでに集計期間が終了していた場合
	public static final ApiErrorCode RANKING_SAVE_CLOSED = new ApiErrorCode("RANKING_SAVE_CLOSED", 409);
	// 報酬対象期間外に報酬を要求したり取得したりした場合に発行
	public static final ApiErrorCode RANKING_NOT_REWARD_PERIOD = new ApiErrorCode("RANKING_NOT_REWARD_PERIOD", 409);
	// すでに報酬を取得済みの場合に発行
	public static final ApiErrorCode RANKING_REWARD_TAKEN = new ApiErrorCode("RANKING_REWARD_TAKEN", 409);
	// ランキングカテゴリの登録なし
	public static final ApiErrorCode CATEGORY_NOT_FOUND = new ApiErrorCode("CATEGORY_NOT_FOUND", 404);
	// 指定されたスコアの登録なし
	public static final ApiErrorCode TARGET_NOT_FOUND = new ApiErrorCode("TARGET_NOT_FOUND", 404);
	// 定期ランキングが生成されていない場合に発行
	public static final ApiErrorCode REGULAR_RANKING_NOT_GENERATED = new ApiErrorCode("REGULAR_RANKING_NOT_GENERATED", 409);
	
	/**
	 * 400, as EXPIRED_PASSPHRASE does later.
	 */
	public static final ApiErrorCode INVALID_PASSPHRASE = new ApiErrorCode("INVALID_PASSPHRASE", 400);

	// ストア系エラー
	// ストアサーバーエラーが発生した場合
	public static final ApiErrorCode STORE_SERVER_ERROR = new ApiErrorCode("STORE_SERVER_ERROR", 511);
	// 決済が行えない場合
	public static final ApiErrorCode CANNOT_MAKE_PAYMENTS = new ApiErrorCode("CANNOT_MAKE_PAYMENTS", 403);
	// 引数であるcurrency_idがマスタデータに存在しない場合
	public static final ApiErrorCode CURRENCY_ID_NOT_FOUND = new ApiErrorCode("CURRENCY_ID_NOT_FOUND", 404);
	// IABのcurrencyに対するpublicKeyが存在しない場合
	public static final ApiErrorCode IAB_APP_PUBLIC_KEY_NOT_FOUND = new ApiErrorCode("IAB_APP_PUBLIC_KEY_NOT_FOUND", 404);
	// 既に存在する、processing状態のproduct_transactionをcompensationしようとした場合
	public static final ApiErrorCode PRODUCT_TRANSACTION_EXISTS = new ApiErrorCode("PRODUCT_TRANSACTION_EXISTS", 409);
	// 購入数量が上限値を超過するProductを購入しようとした場合
	public static final ApiErrorCode EXCEEDED_PRODUCT_QUANTITY_LIMIT = new ApiErrorCode("EXCEEDED_PRODUCT_QUANTITY_LIMIT", 409);
	// ストア購入において別処理中で、二重処理してはいけない処理が実行された場合のエラー
	public static final ApiErrorCode ANOTHER_PROCESS_IN_PROGRESS = new ApiErrorCode("ANOTHER_PROCESS_IN_PROGRESS", 607);
	// 購入時のレシートのチェックが失敗した場合のエラー
	public static final ApiErrorCode PLATFORM_RECEIPT_INVALID = new ApiErrorCode("PLATFORM_RECEIPT_INVALID", 400);
	// 無効なトランザクションで実行された
	public static final ApiErrorCode TRANSACTION_INVALID = new ApiErrorCode("TRANSACTION_INVALID", 409);
	// トランザクションが見つからない
	public static final ApiErrorCode TRANSACTION_NOT_FOUND = new ApiErrorCode("TRANSACTION_NOT_FOUND", 404);
	// プレイヤーの年齢が不明
	public static final ApiErrorCode PLAYER_AGE_UNKNOWN = new ApiErrorCode("PLAYER_AGE_UNKNOWN", 403);
	// 無効なプロダクト
	public static final ApiErrorCode INVALID_PRODUCT = new ApiErrorCode("INVALID_PRODUCT", 403);
	// platformProductIds に未登録のプロダクトIDが存在した場合
	public static final ApiErrorCode PLATFORM_PRODUCT_ID_NOT_REGISTERED = new ApiErrorCode("PLATFORM_PRODUCT_ID_NOT_REGISTERED", 404);
	// 購入がキャンセルされた場合
	public static final ApiErrorCode PURCHASING_CANCELLED = new ApiErrorCode("PURCHASING_CANCELLED", 1002);
	// 通貨の数量が不足している場合
	public static final ApiErrorCode INSUFFICIENT_CURRENCY_QUANTITY = new ApiErrorCode("INSUFFICIENT_CURRENCY_QUANTITY", 409);

	/**
	 * Uses 409. The purchase outcomes PURCHASING_FAILED, PURCHASING_CANCELLED and
	 * PURCHASING_DEFERRED use client-side values (1001, 1002, 1003) that lie outside the standard
	 * HTTP status range.
	 */
	public static final ApiErrorCode MONTHLY_TOTAL_AMOUNT_OVER = new ApiErrorCode("MONTHLY_TOTAL_AMOUNT_OVER", 409);

	/**
	 * 409, like LOT_REST_COUNT_NOT_ENOUGH.
	 */
	public static final ApiErrorCode INSUFFICIENT_LOTS = new ApiErrorCode("INSUFFICIENT_LOTS", 409);
	// 復旧動作後にデータが壊れている事で、復旧動作ができない場合のエラー
	public static final ApiErrorCode RECOVERY_ERROR = new ApiErrorCode("RECOVERY_ERROR", 406);
	// loggingJson の構文が不正な場合に発行
	public static final ApiErrorCode LOG_JSON_PARSE_ERROR = new ApiErrorCode("LOG_JSON_PARSE_ERROR", 400);
	// 規定のJSONデータサイズを超える場合に発行
	public static final ApiErrorCode EXCEEDED_MAX_JSON_DATA_SIZE = new ApiErrorCode("EXCEEDED_MAX_JSON_DATA_SIZE", 400);
	// 指定したラベルが存在しない場合に発行
	public static final ApiErrorCode LABEL_NOT_FOUND = new ApiErrorCode("LABEL_NOT_FOUND", 400);

	// テンプレートに対応するidが見つからない場合
	public static final ApiErrorCode INVALID_TEMPLATE_NAME = new ApiErrorCode("INVALID_TEMPLATE_NAME", 404);
	// テンプレートが無効な場合
	public static final ApiErrorCode NOT_AVAILABLE_TEMPLATE = new ApiErrorCode("NOT_AVAILABLE_TEMPLATE", 409);
	// 機能モジュール用の固定エラー.
	public static final ApiErrorCode GCM_NOT_SUPPORTED = new ApiErrorCode("GCM_NOT_SUPPORTED", 1201);
	/**
	 * The only code that uses 408.
	 */
	public static final ApiErrorCode AMAZON_REQUEST_TIME_OUT = new ApiErrorCode("AMAZON_REQUEST_TIME_OUT", 408);
	/**
	 * 404, kept apart from TOKEN_NOT_FOUND in the push group, which also uses 404.
	 */
	public static final ApiErrorCode DEVICE_TOKEN_NOT_FOUND = new ApiErrorCode("DEVICE_TOKEN_NOT_FOUND", 404);
	/**
	 * 403, like GAME_CENTER_SERVICE_DISABLED later.
	 */
	public static final ApiErrorCode OS_SERVICE_DISABLED = new ApiErrorCode("OS_SERVICE_DISABLED", 403);
	/**
	 * 403, shared with DEVICE_TOKEN_NOT_SET; only the name separates "not ready" from "not set".
	 */
	public static final ApiErrorCode DEVICE_TOKEN_NOT_READY = new ApiErrorCode("DEVICE_TOKEN_NOT_READY", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode DEVICE_TOKEN_NOT_SET = new ApiErrorCode("DEVICE_TOKEN_NOT_SET", 403);
	// 受信ボックス系エラー.
	public static final ApiErrorCode MAIL_NOT_FOUND = new ApiErrorCode("MAIL_NOT_FOUND", 404);
	// ゲーム系エラー.
	public static final ApiErrorCode INCLUDED_NG_WORDS = new ApiErrorCode("INCLUDED_NG_WORDS", 406);
	/**
	 * 400.
	 */
	public static final ApiErrorCode INVALID_JSON_DATA = new ApiErrorCode("INVALID_JSON_DATA", 400);

	// イベントにおいてのエラー定義。
	// イベントIDのサイズが規定値を超える場合のエラー.
	public static final ApiErrorCode EXCEEDED_MAX_EVENT_ID_SIZE = new ApiErrorCode("EXCEEDED_MAX_EVENT_ID_SIZE", 400);
	// イベントIDに無効な値が指定された場合に発行.
	public static final ApiErrorCode INVALID_EVENT_ID = new ApiErrorCode("INVALID_EVENT_ID", 400);

	// 誕生日に関するエラー定義。
	// 誕生日に無効な値が指定された場合に発行
	public static final ApiErrorCode INVALID_BIRTHDAY = new ApiErrorCode("INVALID_BIRTHDAY", 400);
	// プレイヤー作成のエラー定義
	public static final ApiErrorCode PLAYER_ALREADY_CREATED = new ApiErrorCode("PLAYER_ALREADY_CREATED", 409);

	// 有効期限切れpassphrase処理実行に対するエラー定義
	public static final ApiErrorCode EXPIRED_PASSPHRASE = new ApiErrorCode("EXPIRED_PASSPHRASE", 400);

	// 引継ぎが上限を超えた場合のエラー
	public static final ApiErrorCode TRANSFER_LIMIT_EXCEEDED = new ApiErrorCode("TRANSFER_LIMIT_EXCEEDED", 403);

	// サポートされていないItemSetタイプが指定された場合のエラー
	public static final ApiErrorCode UNSUPPORTED_ITEM_SET_TYPE = new ApiErrorCode("UNSUPPORTED_ITEM_SET_TYPE", 400);

	// 存在しないItemSetが指定された
	public static final ApiErrorCode ITEM_SET_NOT_FOUND = new ApiErrorCode("ITEM_SET_NOT_FOUND", 404);

	// 別のプレイヤーに紐付くfacebookUserIdを登録しようとした
	public static final ApiErrorCode ANOTHER_FACEBOOK_USER_ID_ALREADY_EXISTS = new ApiErrorCode(
			"ANOTHER_FACEBOOK_USER_ID_ALREADY_EXISTS", 400);

	// 鍵の有効期限切れ
	public static final ApiErrorCode KEYS_EXPIRED = new ApiErrorCode("KEYS_EXPIRED", 404);

	// 鍵がみつからない
	public static final ApiErrorCode KEYS_NOT_FOUND = new ApiErrorCode("KEYS_NOT_FOUND", 404);

	// アチーブメント報酬受領済み
	public static final ApiErrorCode ACHIEVEMENT_PRIZE_ALREADY_RECEIVED = new ApiErrorCode(
			"ACHIEVEMENT_PRIZE_ALREADY_RECEIVED", 409);

	// 掲示板系エラー ----------------------------------------------------

	// 本文の上限をオーバーした場合のエラー
	public static final ApiErrorCode BODY_TOO_LONG = new ApiErrorCode("BODY_TOO_LONG", 413);

	// タイトルの上限をオーバーした場合のエラー
	public static final ApiErrorCode SUBJECT_TOO_LONG = new ApiErrorCode("SUBJECT_TOO_LONG", 413);

	// 権限不足のエラー
	public static final ApiErrorCode FORBIDDEN = new ApiErrorCode("FORBIDDEN", 403);

	// スレッドの存在しないエラー
	public static final ApiErrorCode THREAD_NOT_FOUND = new ApiErrorCode("THREAD_NOT_FOUND", 404);

	// コメントの存在しないエラー
	public static final ApiErrorCode COMMENT_NOT_FOUND = new ApiErrorCode("COMMENT_NOT_FOUND", 404);

	// スレッド閲覧権限のないエラー
	public static final ApiErrorCode THREAD_READ_NOT_ALLOWED = new ApiErrorCode("THREAD_READ_NOT_ALLOWED", 403);

	// ソート順指定パラメータの値が正しくない場合のエラー
	public static final ApiErrorCode SORT_ORDER_INVALID = new ApiErrorCode("SORT_ORDER_INVALID", 400);

	// コメント投稿者IDフィルタの値が正しくない場合のエラー
	public static final ApiErrorCode FILTER_BY_COMMENT_WRITER_ID_INVALID = new ApiErrorCode("FILTER_BY_COMMENT_WRITER_ID_INVALID", 400);

	// マークタイプパラメータの値が正しくない場合のエラー
	public static final ApiErrorCode MARK_TYPE_INVALID = new ApiErrorCode("MARK_TYPE_INVALID", 400);

	// フィルタのOPパラメータの値が正しくない場合のエラー
	public static final ApiErrorCode FILTER_OP_INVALID = new ApiErrorCode("FILTER_OP_INVALID", 400);

	// オーナーIDフィルタの値が正しくない場合のエラー
	public static final ApiErrorCode FILTER_BY_THREAD_OWNER_ID_INVALID = new ApiErrorCode("FILTER_BY_THREAD_OWNER_ID_INVALID", 400);

	// ソート項目指定の値が正しくない場合のエラー
	public static final ApiErrorCode SORT_BY_INVALID = new ApiErrorCode("SORT_BY_INVALID", 400);

	// スレッドグループフィルタの値が正しくない場合のエラー
	public static final ApiErrorCode FILTER_BY_THREAD_GROUP_INVALID = new ApiErrorCode("FILTER_BY_THREAD_GROUP_INVALID", 400);

	// スレッドグループ指定パラメータの値が正しくない場合のエラー
	public static final ApiErrorCode THREAD_GROUP_INVALID = new ApiErrorCode("THREAD_GROUP_INVALID", 400);

	// 閲覧権限プレイヤーIDsが正しくない場合のエラー
	public static final ApiErrorCode READ_PLAYER_IDS_INVALID = new ApiErrorCode("READ_PLAYER_IDS_INVALID", 400);

	// 投稿権限プレイヤーIDsが正しくない場合のエラー
	public static final ApiErrorCode WRITE_PLAYER_IDS_INVALID = new ApiErrorCode("WRITE_PLAYER_IDS_INVALID", 400);

	// コメント投稿上限値が正しくない場合のエラー
	public static final ApiErrorCode MAX_COMMENTS_INVALID = new ApiErrorCode("MAX_COMMENTS_INVALID", 400);

	// スレッド詳細が正しくない場合のエラー
	public static final ApiErrorCode DETAIL_INVALID = new ApiErrorCode("DETAIL_INVALID", 400);

	// スレッドスコアが正しくない場合のエラー
	public static final ApiErrorCode THREAD_SCORE_INVALID = new ApiErrorCode("THREAD_SCORE_INVALID", 400);

	// スレッドのタイトルが正しくない場合のエラー
	public static final ApiErrorCode TITLE_INVALID = new ApiErrorCode("TITLE_INVALID", 400);

	// コメントの最小バイト数が正しくない場合のエラー
	public static final ApiErrorCode MIN_COMMENT_BYTES_INVALID = new ApiErrorCode("MIN_COMMENT_BYTES_INVALID", 400);

	// コメントの最小バイト数と最大バイト数が矛盾する場合のエラー
	public static final ApiErrorCode COMMENT_BYTES_LIMIT_CONFLICT = new ApiErrorCode("COMMENT_BYTES_LIMIT_CONFLICT", 400);

	// スレッド連携情報不正
	public static final ApiErrorCode EXTRA_INVALID = new ApiErrorCode("EXTRA_INVALID", 400);

	// 更新権限プレイヤーIDsが正しくない場合のエラー
	public static final ApiErrorCode UPDATE_PLAYER_IDS_INVALID = new ApiErrorCode("UPDATE_PLAYER_IDS_INVALID", 400);

	// コメントの最大バイト数が正しくない場合のエラー
	public static final ApiErrorCode MAX_COMMENT_BYTES_INVALID = new ApiErrorCode("MAX_COMMENT_BYTES_INVALID", 400);

	// スレッドタイトル未指定の場合のエラー
	public static final ApiErrorCode TITLE_REQUIRED = new ApiErrorCode("TITLE_REQUIRED", 400);

	// NGワードが含まれる場合のエラー
	public static final ApiErrorCode NG_WORD_INCLUDED = new ApiErrorCode("NG_WORD_INCLUDED", 403);

	// コメント内容不正
	public static final ApiErrorCode CONTENT_INVALID = new ApiErrorCode("CONTENT_INVALID", 400);

	// コメント投稿上限値を超えた場合
	public static final ApiErrorCode MAX_COMMENTS_EXCEEDED = new ApiErrorCode("MAX_COMMENTS_EXCEEDED", 409);

	// sage指定不正
	public static final ApiErrorCode SAGE_INVALID = new ApiErrorCode("SAGE_INVALID", 400);

	// 返信先不正
	public static final ApiErrorCode REPLY_TO_INVALID = new ApiErrorCode("REPLY_TO_INVALID", 400);

	// コメント書き込み権限なし
	public static final ApiErrorCode THREAD_WRITE_NOT_ALLOWED = new ApiErrorCode("THREAD_WRITE_NOT_ALLOWED", 403);

	// コメント内容必須
	public static final ApiErrorCode CONTENT_REQUIRED = new ApiErrorCode("CONTENT_REQUIRED", 400);

	// ニックネーム不正
	public static final ApiErrorCode NICKNAME_INVALID = new ApiErrorCode("NICKNAME_INVALID", 400);

	// スレッド更新権限なし
	public static final ApiErrorCode THREAD_UPDATE_NOT_ALLOWED = new ApiErrorCode("THREAD_UPDATE_NOT_ALLOWED", 403);

	// コメント更新権限なし
	public static final ApiErrorCode COMMENT_UPDATE_NOT_ALLOWED = new ApiErrorCode("COMMENT_UPDATE_NOT_ALLOWED", 403);

	// アンマークタイプパラメータの値が正しくない場合のエラー
	public static final ApiErrorCode UNMARK_TYPE_INVALID = new ApiErrorCode("UNMARK_TYPE_INVALID", 400);

	/**
	 * Uses 503, which it shares only with GAME_CENTER_SERVICE_UNAVAILABLE.
	 */
	public static final ApiErrorCode APPLICATION_UNDER_MAINTENANCE = new ApiErrorCode("APPLICATION_UNDER_MAINTENANCE", 503);

	// サーバーアクセス禁止プレイヤー
	public static final ApiErrorCode PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY = new ApiErrorCode("PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY", 403);

	// BBSサーバーアクセス禁止プレイヤー
	public static final ApiErrorCode PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY = new ApiErrorCode("PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY", 403);


	// ランキング報酬の設定がない
	public static final ApiErrorCode RANKING_REWARD_NOT_FOUND = new ApiErrorCode("RANKING_REWARD_NOT_FOUND", 404);

	// セッションが見つからないエラー.
	public static final ApiErrorCode SESSION_NOT_FOUND = new ApiErrorCode("SESSION_NOT_FOUND", 401);

	// コードグループが見つからないエラー.
	public static final ApiErrorCode CODE_GROUP_NOT_FOUND = new ApiErrorCode("CODE_GROUP_NOT_FOUND", 404);
	// シリアルコードが指定されていないエラー.
	public static final ApiErrorCode SERIAL_CODE_REQUIRED = new ApiErrorCode("SERIAL_CODE_REQUIRED", 406);
	// 既にコードが入力されたグループを指定したエラー.
	public static final ApiErrorCode CODE_GROUP_ALREADY_FILLED = new ApiErrorCode("CODE_GROUP_ALREADY_FILLED", 409);
	// プレイヤーごとの入力上限を超えたエラー.
	public static final ApiErrorCode SERIAL_CODE_EXCEED_LIMIT_PER_PLAYER = new ApiErrorCode("SERIAL_CODE_EXCEED_LIMIT_PER_PLAYER", 409);

	/**
	 * 400.
	 */
	public static final ApiErrorCode EXCEEDED_MAX_LOGS = new ApiErrorCode("EXCEEDED_MAX_LOGS", 400);

	// プレイヤーデータが更新上限値に達した場合のエラー
	public static final ApiErrorCode SAVED_DATA_REACHED_TO_UPDATE_LIMIT = new ApiErrorCode("SAVED_DATA_REACHED_TO_UPDATE_LIMIT", 400);

	// グループキーの数が上限以上の場合に発行
	public static final ApiErrorCode NUM_GROUP_KEYS_EXCEEDED = new ApiErrorCode("NUM_GROUP_KEYS_EXCEEDED", 400);

	// JSON Patch format error
	public static final ApiErrorCode INVALID_JSON_PATCH = new ApiErrorCode("INVALID_JSON_PATCH", 406);

	// 保留状態での決済結果が存在する場合
	public static final ApiErrorCode PURCHASING_DEFERRED = new ApiErrorCode("PURCHASING_DEFERRED", 1003);

	// ゲーム稼働状況取得時 ゲームがマスタに存在しない時に発行するエラー
	public static final ApiErrorCode ACTIVE_GAME_NOT_FOUND = new ApiErrorCode("ACTIVE_GAME_NOT_FOUND", 404);

	// 抽選対象に通常ロットのアイテムセットが含まれない場合に発行するエラー
	public static final ApiErrorCode NORMAL_LOT_ITEM_SETS_NOT_INCLUDED = new ApiErrorCode("NORMAL_LOT_ITEM_SETS_NOT_INCLUDED",
			400);

	// カウンタ系のエラー
	public static final ApiErrorCode PLAYER_COUNTER_MASTER_NOT_FOUND = new ApiErrorCode("PLAYER_COUNTER_MASTER_NOT_FOUND", 404);
	/**
	 * Uses 404, the same as PLAYER_COUNTER_MASTER_NOT_FOUND above, so an out-of-schedule counter
	 * cannot be told from a missing one by status.
	 */
	public static final ApiErrorCode PLAYER_COUNTER_MASTER_OUT_OF_SCHEDULE = new ApiErrorCode("PLAYER_COUNTER_MASTER_OUT_OF_SCHEDULE", 404);
	/**
	 * 400.
	 */
	public static final ApiErrorCode INVALID_COUNT_DELTA = new ApiErrorCode("INVALID_COUNT_DELTA", 400);

	/**
	 * 404, while MASTER_GROUP_FORBIDDEN near the top uses 403.
	 */
	public static final ApiErrorCode MASTER_GROUP_NOT_FOUND = new ApiErrorCode("MASTER_GROUP_NOT_FOUND", 404);

	/**
	 * 403.
	 */
	public static final ApiErrorCode RIGHT_REQUIRED = new ApiErrorCode("RIGHT_REQUIRED", 403);
	/**
	 * 409, like MASTER_GROUP_STACK_PERIOD_OVERFLOW.
	 */
	public static final ApiErrorCode RIGHT_STACK_PERIOD_OVERFLOW = new ApiErrorCode("RIGHT_STACK_PERIOD_OVERFLOW", 409);

	/**
	 * 409.
	 */
	public static final ApiErrorCode BLACKLIST_LIMIT_EXCEEDED = new ApiErrorCode("BLACKLIST_LIMIT_EXCEEDED", 409);

	/**
	 * 403.
	 */
	public static final ApiErrorCode PURCHASE_DISABLED = new ApiErrorCode("PURCHASE_DISABLED", 403);
	/**
	 * 404, alongside RANKING_NOT_FOUND and RANKING_REWARD_NOT_FOUND.
	 */
	public static final ApiErrorCode RANKING_MASTER_NOT_FOUND = new ApiErrorCode("RANKING_MASTER_NOT_FOUND", 404);

	// 誕生日が登録されていなかった場合のエラー
	public static final ApiErrorCode BIRTHDAY_NOT_REGISTERED = new ApiErrorCode("BIRTHDAY_NOT_REGISTERED", 404);

	// ギルド系のエラー
	public static final ApiErrorCode NOT_GUILD_MEMBER = new ApiErrorCode("NOT_GUILD_MEMBER", 403);
	/**
	 * 404 in a guild group where most codes use 403.
	 */
	public static final ApiErrorCode GUILD_NOT_FOUND = new ApiErrorCode("GUILD_NOT_FOUND", 404);
	/**
	 * Uses 403, whereas the friend counterpart ALREADY_BECOME_FRIEND uses 409.
	 */
	public static final ApiErrorCode ALREADY_BECOME_GUILD_MEMBER = new ApiErrorCode("ALREADY_BECOME_GUILD_MEMBER", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode ALREADY_APPLIED_GUILD_REQUEST = new ApiErrorCode("ALREADY_APPLIED_GUILD_REQUEST", 403);
	/**
	 * 403, shared with TOO_SHORT_SINCE_BE_EXPELLED_FROM_GUILD.
	 */
	public static final ApiErrorCode TOO_SHORT_SINCE_LEFT_FROM_GUILD = new ApiErrorCode("TOO_SHORT_SINCE_LEFT_FROM_GUILD", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode TOO_SHORT_SINCE_BE_EXPELLED_FROM_GUILD = new ApiErrorCode("TOO_SHORT_SINCE_BE_EXPELLED_FROM_GUILD", 403);

	/**
	 * Uses 403, whereas the board's TITLE_INVALID uses 400.
	 */
	public static final ApiErrorCode NAME_INVALID = new ApiErrorCode("NAME_INVALID", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode DESCRIPTION_INVALID = new ApiErrorCode("DESCRIPTION_INVALID", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode POLICY_ID_INVALID = new ApiErrorCode("POLICY_ID_INVALID", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode NOT_GUILD_MASTER = new ApiErrorCode("NOT_GUILD_MASTER", 403);
	/**
	 * 404.
	 */
	public static final ApiErrorCode GUILD_REQUEST_NOT_FOUND = new ApiErrorCode("GUILD_REQUEST_NOT_FOUND", 404);
	/**
	 * 409, like FRIEND_LIMIT_EXCEEDED. GUILD_MINARAI_MEMBER_LIMIT_EXCEEDED later uses 403.
	 */
	public static final ApiErrorCode GUILD_MEMBER_LIMIT_EXCEEDED = new ApiErrorCode("GUILD_MEMBER_LIMIT_EXCEEDED", 409);
	/**
	 * 403.
	 */
	public static final ApiErrorCode GUILD_RECRUIT_STATUS_IS_STOPPED = new ApiErrorCode("GUILD_RECRUIT_STATUS_IS_STOPPED", 403);
	/**
	 * Uses 409, while DONATE_GUILD_POINT_LIMIT_EXCEEDED further down uses 403.
	 */
	public static final ApiErrorCode POINT_LIMIT_OVER = new ApiErrorCode("POINT_LIMIT_OVER", 409);
	/**
	 * 409.
	 */
	public static final ApiErrorCode INSUFFICIENT_GUILD_POINT = new ApiErrorCode("INSUFFICIENT_GUILD_POINT", 409);
	// 対象が現在のギルドマスターである場合
	public static final ApiErrorCode NOW_GUILD_MASTER = new ApiErrorCode("NOW_GUILD_MASTER", 403);
	// 自身を削除しようとした
	public static final ApiErrorCode CAN_NOT_DELETE_SELF = new ApiErrorCode("CAN_NOT_DELETE_SELF", 403);
	// メンバーが見つからない
	public static final ApiErrorCode MEMBER_NOT_FOUND = new ApiErrorCode("MEMBER_NOT_FOUND", 404);
	// 自身の順位は変更できない
	public static final ApiErrorCode CAN_NOT_ARRANGE_SELF_ORDER = new ApiErrorCode("CAN_NOT_ARRANGE_SELF_ORDER", 403);
	/**
	 * 404, shared with MEMBER_NOT_FOUND a few lines above; only the name separates them.
	 */
	public static final ApiErrorCode GUILD_MEMBER_NOT_FOUND = new ApiErrorCode("GUILD_MEMBER_NOT_FOUND", 404);
	// 最後のギルドメンバーである場合
	public static final ApiErrorCode LAST_GUILD_MEMBER = new ApiErrorCode("LAST_GUILD_MEMBER", 403);

	// 年齢確認・エンジン連携のエラー定義
	public static final ApiErrorCode MORPH_ENGINE_NOT_INITIALIZED = new ApiErrorCode("MORPH_ENGINE_NOT_INITIALIZED", 409);
	/**
	 * 403.
	 */
	public static final ApiErrorCode MINIMUM_YOUNG_AGE = new ApiErrorCode("MINIMUM_YOUNG_AGE", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode PLAYER_AGE_NOT_MATCHED = new ApiErrorCode("PLAYER_AGE_NOT_MATCHED", 403);
	/**
	 * The only code that uses 609; it sits with the client-side values from 603 to 612.
	 */
	public static final ApiErrorCode MORPH_ENGINE_ERROR = new ApiErrorCode("MORPH_ENGINE_ERROR", 609);

	/**
	 * Uses 403, while CURRENCY_ID_NOT_FOUND in the store group uses 404.
	 */
	public static final ApiErrorCode INVALID_CURRENCY_ID = new ApiErrorCode("INVALID_CURRENCY_ID", 403);

	/**
	 * 403, like FRIEND_REQUEST_FORBIDDEN.
	 */
	public static final ApiErrorCode GUILD_REQUEST_FORBIDDEN = new ApiErrorCode("GUILD_REQUEST_FORBIDDEN", 403);

	/**
	 * 400.
	 */
	public static final ApiErrorCode EXPIRE_DAYS_INVALID = new ApiErrorCode("EXPIRE_DAYS_INVALID", 400);

	/**
	 * 403.
	 */
	public static final ApiErrorCode NOT_ALLOWED_GAME_SERVER_LINKAGE = new ApiErrorCode("NOT_ALLOWED_GAME_SERVER_LINKAGE", 403);

	/**
	 * 403.
	 */
	public static final ApiErrorCode ACCESS_FORBIDDEN_BY_IP = new ApiErrorCode("ACCESS_FORBIDDEN_BY_IP", 403);

	// レイドボス系のエラー
	public static final ApiErrorCode RAIDBOSS_ESCAPED = new ApiErrorCode("RAIDBOSS_ESCAPED", 403);
	/**
	 * 403, the status most raid-boss codes share.
	 */
	public static final ApiErrorCode RAIDBOSS_ATTACK_EXPIRED = new ApiErrorCode("RAIDBOSS_ATTACK_EXPIRED", 403);
	/**
	 * 404, one of the two raid-boss lookups with RAIDBOSS_UNIQUE_KEY_NOT_FOUND.
	 */
	public static final ApiErrorCode RAIDBOSS_NOT_FOUND = new ApiErrorCode("RAIDBOSS_NOT_FOUND", 404);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_OVER_COUNT_LIMIT = new ApiErrorCode("RAIDBOSS_OVER_COUNT_LIMIT", 403);
	/**
	 * 404.
	 */
	public static final ApiErrorCode RAIDBOSS_UNIQUE_KEY_NOT_FOUND = new ApiErrorCode("RAIDBOSS_UNIQUE_KEY_NOT_FOUND", 404);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_IS_ALIVE = new ApiErrorCode("RAIDBOSS_IS_ALIVE", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_NOT_ATTACKED = new ApiErrorCode("RAIDBOSS_NOT_ATTACKED", 403);
	/**
	 * 403, shared with RAIDBOSS_MAX_JOIN_PLAYER_COUNT_EXCEEDED.
	 */
	public static final ApiErrorCode RAIDBOSS_MAX_REQUEST_PLAYER_COUNT_EXCEEDED = new ApiErrorCode("RAIDBOSS_MAX_REQUEST_PLAYER_COUNT_EXCEEDED", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_MAX_JOIN_PLAYER_COUNT_EXCEEDED = new ApiErrorCode("RAIDBOSS_MAX_JOIN_PLAYER_COUNT_EXCEEDED", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_KILLED = new ApiErrorCode("RAIDBOSS_KILLED", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_HELP_ALREADY_REQUESTED = new ApiErrorCode("RAIDBOSS_HELP_ALREADY_REQUESTED", 403);
	/**
	 * 403.
	 */
	public static final ApiErrorCode RAIDBOSS_REWARD_ALREADY_RECEIVED = new ApiErrorCode("RAIDBOSS_REWARD_ALREADY_RECEIVED", 403);
	/**
	 * Uses 400, as does NOT_JOINED_RAIDBOSS below.
	 */
	public static final ApiErrorCode NOT_PERMITTED_PLAYER_COUNT = new ApiErrorCode("NOT_PERMITTED_PLAYER_COUNT", 400);
	/**
	 * 400, the same status as ALREADY_JOINED_RAIDBOSS later.
	 */
	public static final ApiErrorCode NOT_JOINED_RAIDBOSS = new ApiErrorCode("NOT_JOINED_RAIDBOSS", 400);

	/**
	 * 403.
	 */
	public static final ApiErrorCode DONATE_GUILD_POINT_LIMIT_EXCEEDED = new ApiErrorCode("DONATE_GUILD_POINT_LIMIT_EXCEEDED", 403);

	/**
	 * 404.
	 */
	public static final ApiErrorCode STEP_UP_LOT_NOT_FOUND = new ApiErrorCode("STEP_UP_LOT_NOT_FOUND", 404);
	/**
	 * 409.
	 */
	public static final ApiErrorCode STEP_UP_LOT_TOTAL_COUNT_OVER = new ApiErrorCode("STEP_UP_LOT_TOTAL_COUNT_OVER", 409);

	/**
	 * 403.
	 */
	public static final ApiErrorCode WRONG_PURCHASE_HASH = new ApiErrorCode("WRONG_PURCHASE_HASH", 403);

	/**
	 * 400, as LIMIT_OVER_PLAYER_IDS and LIMIT_OVER_RAIDBOSS_ENTITY_IDS use.
	 */
	public static final ApiErrorCode LIMIT_OVER_GUILD_IDS = new ApiErrorCode("LIMIT_OVER_GUILD_IDS", 400);

	// Twitter連携系のエラー
	public static final ApiErrorCode INVALID_TWITTER_AUTHENTICATION_DATA = new ApiErrorCode("INVALID_TWITTER_AUTHENTICATION_DATA", 400);
	/**
	 * 403, matching GAME_NOT_FACEBOOK_LINKAGE.
	 */
	public static final ApiErrorCode GAME_NOT_TWITTER_LINKAGE = new ApiErrorCode("GAME_NOT_TWITTER_LINKAGE", 403);
	/**
	 * 404.
	 */
	public static final ApiErrorCode PLAYER_TWITTER_DATA_NOT_FOUND = new ApiErrorCode("PLAYER_TWITTER_DATA_NOT_FOUND", 404);
	// 別のプレイヤーに紐付いた twitterUserId を登録しようとした
	public static final ApiErrorCode ANOTHER_TWITTER_USER_ID_ALREADY_EXISTS = new ApiErrorCode("ANOTHER_TWITTER_USER_ID_ALREADY_EXISTS", 400);
	/**
	 * 400, shared with ANOTHER_TWITTER_USER_ID_ALREADY_EXISTS just above.
	 */
	public static final ApiErrorCode TWITTER_USER_ID_ALREADY_EXISTS = new ApiErrorCode("TWITTER_USER_ID_ALREADY_EXISTS", 400);

	/**
	 * 409.
	 */
	public static final ApiErrorCode RANKING_DROPPED_PLAYER = new ApiErrorCode("RANKING_DROPPED_PLAYER", 409);

	// LINE連携系のエラー
	public static final ApiErrorCode GAME_NOT_LINE_LINKAGE = new ApiErrorCode("GAME_NOT_LINE_LINKAGE", 403);
	// 別のプレイヤーに紐付いた LineMid を登録しようとした
	public static final ApiErrorCode ANOTHER_LINE_MID_ALREADY_EXISTS = new ApiErrorCode("ANOTHER_LINE_MID_ALREADY_EXISTS", 400);
	/**
	 * 400, shared with ANOTHER_LINE_MID_ALREADY_EXISTS.
	 */
	public static final ApiErrorCode LINE_MID_ALREADY_EXISTS = new ApiErrorCode("LINE_MID_ALREADY_EXISTS", 400);
	/**
	 * 400.
	 */
	public static final ApiErrorCode INVALID_LINE_AUTHENTICATION_DATA = new ApiErrorCode("INVALID_LINE_AUTHENTICATION_DATA", 400);
	/**
	 * 404.
	 */
	public static final ApiErrorCode PLAYER_LINE_DATA_NOT_FOUND = new ApiErrorCode("PLAYER_LINE_DATA_NOT_FOUND", 404);

	// 共有リソースが見つからない場合のエラー
	public static final ApiErrorCode SHARED_RESOURCE_NOT_FOUND = new ApiErrorCode("SHARED_RESOURCE_NOT_FOUND", 404);
	/**
	 * 404, like SHARED_RESOURCE_NOT_FOUND.
	 */
	public static final ApiErrorCode SHARED_RESOURCE_TYPE_NOT_FOUND = new ApiErrorCode("SHARED_RESOURCE_TYPE_NOT_FOUND", 404);

	/**
	 * 400.
	 */
	public static final ApiErrorCode SEND_MESSAGE_FAILED = new ApiErrorCode("SEND_MESSAGE_FAILED", 400);

	// 認証に関するエラー
	// 認証用データが見つからない場合
	public static final ApiErrorCode CREDENTIAL_NOT_FOUND = new ApiErrorCode("CREDENTIAL_NOT_FOUND", 404);
	// Facebook認証データが不正な場合
	public static final ApiErrorCode INVALID_FACEBOOK_AUTHENTICATION_DATA = new ApiErrorCode("INVALID_FACEBOOK_AUTHENTICATION_DATA", 400);
	// 端末がinactiveの場合に返すエラー
	public static final ApiErrorCode INACTIVE_PLAYER_DEVICE = new ApiErrorCode("INACTIVE_PLAYER_DEVICE", 400);
	// 端末のアクティベートが更新上限に達した場合に返すエラー
	public static final ApiErrorCode ACTIVATE_DEVICE_REACHED_TO_UPDATE_LIMIT = new ApiErrorCode("ACTIVATE_DEVICE_REACHED_TO_UPDATE_LIMIT", 400);
	// 異なるプラットフォームのデバイスからアクティベートすることが出来ないエラー
	public static final ApiErrorCode ACTIVATE_FROM_OTHER_PLATFORM_DEVICE_NOT_ALLOWED = new ApiErrorCode("ACTIVATE_FROM_OTHER_PLATFORM_DEVICE_NOT_ALLOWED", 400);
	// playerToken が不正な場合のエラー
	public static final ApiErrorCode INVALID_PLAYER_TOKEN = new ApiErrorCode("INVALID_PLAYER_TOKEN", 400);


	//既に共有リソースが登録されている場合に発行されるエラー
	public static final ApiErrorCode ALREADY_CREATED_SHARED_RESOURCE = new ApiErrorCode("ALREADY_CREATED_SHARED_RESOURCE", 400);

	//ユニーク共有リソースの登録処理が失敗した場合に発行
	public static final ApiErrorCode UNIQUE_SHARED_RESOURCE_FAILED = new ApiErrorCode("UNIQUE_SHARED_RESOURCE_FAILED", 400);

	// 不正な仮想通貨が指定された場合に発行
	public static final ApiErrorCode INVALID_VIRTUAL_CURRENCY = new ApiErrorCode("INVALID_VIRTUAL_CURRENCY", 409);

	// 無償ロットの設定個数が不正な場合に発行
	public static final ApiErrorCode NORMAL_LOT_WITH_FREE_SETTING_QUANTITY_INVALID  = new ApiErrorCode("NORMAL_LOT_WITH_FREE_SETTING_QUANTITY_INVALID", 400);

	// ギルド申請が不要の場合のエラー
	public static final ApiErrorCode GUILD_REQUEST_UNNECESSARY = new ApiErrorCode("GUILD_REQUEST_UNNECESSARY", 403);

	// ギルド参加申請が拒否された場合のエラー
	public static final ApiErrorCode DENY_GUILD_JOIN_REQUEST = new ApiErrorCode("DENY_GUILD_JOIN_REQUEST", 403);

	// パラメータ制限エラー
	public static final ApiErrorCode PARAMETER_LIMIT_EXCEEDED = new ApiErrorCode("PARAMETER_LIMIT_EXCEEDED", 400);

	// リソースが見つからない場合のエラー
	public static final ApiErrorCode RESOURCE_NOT_FOUND = new ApiErrorCode("RESOURCE_NOT_FOUND", 404);

	// リソースが競合した場合のエラー
	public static final ApiErrorCode RESOURCE_CONFLICT = new ApiErrorCode("RESOURCE_CONFLICT", 409);

	// クライアントエラー
	public static final ApiErrorCode BAD_REQUEST = new ApiErrorCode("BAD_REQUEST", 400);

	// マルチの参加者が足りない場合発行
	public static final ApiErrorCode PARTICIPANTS_NOT_READY_FOR_MO_RAIDBOSS = new ApiErrorCode("PARTICIPANTS_NOT_READY_FOR_MO_RAIDBOSS", 409);

	// マルチプレイに参加していない場合のエラー
	public static final ApiErrorCode NOT_JOINED_MULTIPLAY = new ApiErrorCode("NOT_JOINED_MULTIPLAY", 400);

	// 既に閉じられたトランザクションを閉じようとした場合
	public static final ApiErrorCode ALREADY_CLOSED_TRANSACTION = new ApiErrorCode("ALREADY_CLOSED_TRANSACTION",400);

	// ***** 610 以降の Android 固有のエラーコード *****
	public static final ApiErrorCode ANDAPP_ERROR_GET_PRODUCTS = new ApiErrorCode("ANDAPP_ERROR_GET_PRODUCTS", 610);
	/**
	 * 611, after 610 above.
	 */
	public static final ApiErrorCode ANDAPP_ERROR_PURCHASE = new ApiErrorCode("ANDAPP_ERROR_PURCHASE", 611);
	/**
	 * 612, ending the run that starts at 610.
	 */
	public static final ApiErrorCode ANDAPP_ERROR_SET_INAPPUSERID = new ApiErrorCode("ANDAPP_ERROR_SET_INAPPUSERID", 612);

	// プッシュ通知系のエラー
	public static final ApiErrorCode FCM_GAME_SETTING_NOT_FOUND = new ApiErrorCode("FCM_GAME_SETTING_NOT_FOUND", 409);
	/**
	 * 403.
	 */
	public static final ApiErrorCode NOT_SUPPORTED_PLATFORM = new ApiErrorCode("NOT_SUPPORTED_PLATFORM", 403);
	/**
	 * Uses 404, kept separate from DEVICE_TOKEN_NOT_FOUND, which also uses 404.
	 */
	public static final ApiErrorCode TOKEN_NOT_FOUND = new ApiErrorCode("TOKEN_NOT_FOUND", 404);
	/**
	 * 409.
	 */
	public static final ApiErrorCode ALREADY_REGISTERED_TOKEN = new ApiErrorCode("ALREADY_REGISTERED_TOKEN", 409);

	/**
	 * 400.
	 */
	public static final ApiErrorCode INVALID_MATCHING = new ApiErrorCode("INVALID_MATCHING", 400);

	// 対象プレイヤーが見つからない時のエラー
	public static final ApiErrorCode TARGET_PLAYER_NOT_FOUND = new ApiErrorCode("TARGET_PLAYER_NOT_FOUND", 404);

	// 許可されていない、指定メッセージをデリートした時のエラー
	public static final ApiErrorCode NOT_PERMITTED_DELETE_CHAT_MESSAGE = new ApiErrorCode("NOT_PERMITTED_DELETE_CHAT_MESSAGE", 400);

	// 指定したチャットメッセージが見つからない時のエラー
	public static final ApiErrorCode CHAT_MESSAGE_NOT_FOUND = new ApiErrorCode("CHAT_MESSAGE_NOT_FOUND", 404);
	
	// ミナライメンバーが見つからない時のエラー
	public static final ApiErrorCode MINARAI_MEMBER_NOT_FOUND = new ApiErrorCode("MINARAI_MEMBER_NOT_FOUND", 404);
	
	// ミナライメンバーではないエラー
	public static final ApiErrorCode NOT_GUILD_MINARAI_MEMBER = new ApiErrorCode("NOT_GUILD_MINARAI_MEMBER", 403);

	// すでにミナライメンバーである
	public static final ApiErrorCode ALREADY_BECOME_GUILD_MINARAI_MEMBER = new ApiErrorCode("ALREADY_BECOME_GUILD_MINARAI_MEMBER", 403);
	
	// すでにミナライを卒業している
	public static final ApiErrorCode ALREADY_GUILD_MINARAI_GRADUATE = new ApiErrorCode("ALREADY_GUILD_MINARAI_GRADUATE", 403);
	
	// ミナライメンバーの上限を超えた時のエラー
	public static final ApiErrorCode GUILD_MINARAI_MEMBER_LIMIT_EXCEEDED = new ApiErrorCode("GUILD_MINARAI_MEMBER_LIMIT_EXCEEDED", 403);
	
	//必須のメンバー数に達しなかったエラー
	public static final ApiErrorCode REQUIRED_GUILD_MEMBER_NUM = new ApiErrorCode("REQUIRED_GUILD_MEMBER_NUM", 403);
	
	//ミナライ勧誘ステータスが停止中のエラー
	public static final ApiErrorCode GUILD_MINARAI_RECRUIT_STATUS_IS_STOPPED_ERROR = new ApiErrorCode("GUILD_MINARAI_RECRUIT_STATUS_IS_STOPPED_ERROR", 403);
	
	//ミナライ勧誘ステータスが停止中
	public static final ApiErrorCode GUILD_MINARAI_RECRUIT_STATUS_IS_STOPPED = new ApiErrorCode("GUILD_MINARAI_RECRUIT_STATUS_IS_STOPPED", 403);
	
	//すでにポイントを加算済みのエラー
	public static final ApiErrorCode ALREADY_ADD_POINT = new ApiErrorCode("ALREADY_ADD_POINT", 403);

	//上限を超えるレイドボスIDを指定した場合のエラー
	public static final ApiErrorCode LIMIT_OVER_RAIDBOSS_ENTITY_IDS = new ApiErrorCode("LIMIT_OVER_RAIDBOSS_ENTITY_IDS",400);

	//既にレイドボスに参加している場合のエラー
	public static final ApiErrorCode ALREADY_JOINED_RAIDBOSS = new ApiErrorCode("ALREADY_JOINED_RAIDBOSS",400);

	//レイドボスへの参加申請が拒否された場合のエラー
	public static final ApiErrorCode DENY_RAIDBOSS_JOIN_REQUEST = new ApiErrorCode("DENY_RAIDBOSS_JOIN_REQUEST",403);

	// レイドボスの参加可能時間を過ぎていた場合のエラー
	public static final ApiErrorCode OVER_RAIDBOSS_JOIN_DURATION_TIME = new ApiErrorCode("OVER_RAIDBOSS_JOIN_DURATION_TIME", 403);
	// レイドボスのHPが低すぎる場合のエラー
	public static final ApiErrorCode RAIDBOSS_HP_IS_TOO_LOW = new ApiErrorCode("RAIDBOSS_HP_IS_TOO_LOW",403);

	//協力バトルランク設定が無い時のエラー
	public static final ApiErrorCode COOPERATIVE_BATTLE_RANK_CONFIG_NOT_FOUND = new ApiErrorCode("COOPERATIVE_BATTLE_RANK_CONFIG_NOT_FOUND",404);

	//ギルドランク設定が無い時のエラー
	public static final ApiErrorCode GUILD_RANK_CONFIG_NOT_FOUND = new ApiErrorCode("GUILD_RANK_CONFIG_NOT_FOUND",404);

	// Google連携系のエラー
	public static final ApiErrorCode INVALID_GOOGLE_API_CLIENT_ID = new ApiErrorCode("INVALID_GOOGLE_API_CLIENT_ID", 400);

	/**
	 * 404, matching the other PLAYER_*_DATA_NOT_FOUND codes.
	 */
	public static final ApiErrorCode PLAYER_GOOGLE_DATA_NOT_FOUND = new ApiErrorCode("PLAYER_GOOGLE_DATA_NOT_FOUND", 404);

	/**
	 * 400.
	 */
	public static final ApiErrorCode ANOTHER_GOOGLE_USER_ID_ALREADY_EXISTS = new ApiErrorCode("ANOTHER_GOOGLE_USER_ID_ALREADY_EXISTS", 400);

	/**
	 * Uses 400. The next code, GOOGLE_SIGN_IN_FAILED, reuses 600, the same value as
	 * INTERNAL_CLIENT_ERROR.
	 */
	public static final ApiErrorCode GOOGLE_USER_ID_ALREADY_EXISTS = new ApiErrorCode("GOOGLE_USER_ID_ALREADY_EXISTS", 400);

	// Googleログイン時に失敗した時
	public static final ApiErrorCode GOOGLE_SIGN_IN_FAILED = new ApiErrorCode("GOOGLE_SIGN_IN_FAILED", 600);

	// Game Center連携系のエラー
	public static final ApiErrorCode GAME_CENTER_VERIFICATION_FAILED = new ApiErrorCode("GAME_CENTER_VERIFICATION_FAILED", 400);

	/**
	 * 400.
	 */
	public static final ApiErrorCode ANOTHER_GAME_CENTER_PLAYER_ID_ALREADY_EXISTS = new ApiErrorCode("ANOTHER_GAME_CENTER_PLAYER_ID_ALREADY_EXISTS", 400);

	/**
	 * 400.
	 */
	public static final ApiErrorCode GAME_CENTER_PLAYER_ID_ALREADY_EXISTS = new ApiErrorCode("GAME_CENTER_PLAYER_ID_ALREADY_EXISTS", 400);

	/**
	 * 403, like OS_SERVICE_DISABLED.
	 */
	public static final ApiErrorCode GAME_CENTER_SERVICE_DISABLED = new ApiErrorCode("GAME_CENTER_SERVICE_DISABLED", 403);

	/**
	 * 503, shared only with APPLICATION_UNDER_MAINTENANCE.
	 */
	public static final ApiErrorCode GAME_CENTER_SERVICE_UNAVAILABLE = new ApiErrorCode("GAME_CENTER_SERVICE_UNAVAILABLE", 503);

	/**
	 * 404.
	 */
	public static final ApiErrorCode PLAYER_GAME_CENTER_DATA_NOT_FOUND = new ApiErrorCode("PLAYER_GAME_CENTER_DATA_NOT_FOUND", 404);

	// IDトークンが不正な場合のエラー
	public static final ApiErrorCode INVALID_ID_TOKEN = new ApiErrorCode("INVALID_ID_TOKEN", 400);

}
