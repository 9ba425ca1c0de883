/*
 * Builds the request paths and JSON bodies for bulletin-board threads, comments and comment marks.
 * Each one is handed to a SakashoRequest, whose reply reaches the caller's ResponseCallback
 * through a CookedResponseDelegate. Every public method validates its arguments before sending. A
 * negative ID, an unknown enum code or a missing required string is reported at once through
 * ErrorDispatcher as ILLEGAL_ARGUMENT, and no request goes out. A JSONException while building a
 * body is reported as a generic error. Create and update share buildThreadBody and
 * buildCommentBody, so both send the same keys. Depending on the field, optional values are left
 * out when they are null, negative, zero or DEFAULT_IDS.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掲示板サービスにアクセスするための機能をまとめたクラスです。<br>
 * 掲示板のデータの取得・作成・更新・削除を行います。
 */
public class BbsApi {
    /** ログタグ */
    private static final String TAG = BbsApi.class.getSimpleName();

    /** 参照・書き込み・編集許可ユーザーIDのデフォルト値を表します。<br>
     * この値を指定した場合、該当するIDリストはリクエストに含めません。<br>
     */
    public static final int[] DEFAULT_IDS = new int[] { -1 };

    /**
     * 渡されたスレッドIDの妥当性を確認します。
     */
    private static boolean isValidId(int id) {
        // Zero is accepted as an ID and only negative values fail. The path builders turn a
        // failure into IllegalArgumentException, and callers turn that into ILLEGAL_ARGUMENT.
        return id >= 0;
    }

    /**
     * 渡されたタイプIDの妥当性を確認します。
     */
    private static boolean isValidMarkType(int type) {
        // Mark types follow the same rule as IDs: 0 and above pass, so 0 is a valid mark type.
        return type >= 0;
    }

    /**
     * 指定のIDを含む掲示板スレッドURLの {@link StringBuilder}
     * を返します。
     * @throws IllegalArgumentException
     *             threadIdが0未満の場合に発生します。
     */
    private static StringBuilder buildThreadPath(int threadId)
            throws IllegalArgumentException {
        // Checking here lets every caller wrap the path build in one try/catch. The message-less
        // exception only signals the failure and is never shown to the callback.
        if (isValidId(threadId) == false) throw new IllegalArgumentException();

        String apiBase = "/v1/bbs";
        // Returns a fresh builder so callers can keep appending to it. For example, threadId 5
        // gives "/v1/bbs/threads/5", to which listComments adds its query string.
        return new StringBuilder(apiBase)
                .append("/threads/")
                .append(String.valueOf(threadId));
    }

    /**
     * 指定のスレッドIDおよびコメントIDを含む掲示板コメントURLの
     * {@link StringBuilder} を返します。
     * @throws IllegalArgumentException
     *             threadIdまたはcommentIdが0未満の場合に発生します。
     */
    private static StringBuilder buildCommentPath(int threadId, int commentId)
            throws IllegalArgumentException {
        // Both IDs are checked before any text is built, so a bad commentId fails even when
        // threadId is fine.
        if (isValidId(threadId) == false || isValidId(commentId) == false) {
            throw new IllegalArgumentException();
        }

        String apiBase = "/v1/bbs";
        // For threadId 3 and commentId 7 this yields "/v1/bbs/threads/3/comments/7".
        // getCommentMark and sendMarkRequest append their mark segments to the returned builder.
        return new StringBuilder(apiBase)
                .append("/threads/")
                .append(String.valueOf(threadId))
                .append("/comments/")
                .append(String.valueOf(commentId));
    }

    /**
     * 掲示板コメントを取得します。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param callback
     *            コールバック
     */
    public static void getComment(int threadId, int commentId,
            ResponseCallback callback) {
        final StringBuilder path;

        try {
            // A negative threadId or commentId lands in the catch below. The callback then gets
            // ILLEGAL_ARGUMENT synchronously and nothing is sent.
            path = buildCommentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // No httpMethod is assigned here, unlike in the write methods, so SakashoRequest's own
        // default applies.
        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドのコメントの一覧を取得します。
     * @param threadId
     *            スレッドID
     * @param filterPlayerId
     *            フィルター対象の書き込みユーザーID (0の場合は指定なし)
     * @param isExcludeDeleted
     *            削除済みのコメントを除外するかどうか
     * @param sortOrder
     *            ソート順 (0: 降順, 1: 昇順)
     * @param page
     *            ページ番号
     * @param itemPerPage
     *            ページあたりのIPP
     * @param callback
     *            コールバック
     */
    public static void listComments(int threadId, int filterPlayerId,
            boolean isExcludeDeleted, int sortOrder, int page,
            int itemPerPage, ResponseCallback callback) {
        final StringBuilder path;

        try {
            // The thread path is built before sortOrder is checked. If sortOrder turns out
            // invalid, the partly built builder is simply discarded.
            path = buildThreadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // page and itemPerPage are copied into the query exactly as given; the client does no
        // range check on them.
        path.append("?page=").append(page)
            .append("&ipp=").append(itemPerPage)
            .append("&sort_order=");

        // Only 0 and 1 are accepted; any other code responds ILLEGAL_ARGUMENT and returns without
        // sending. Example: threadId 5, page 2, itemPerPage 20, sortOrder 0, filterPlayerId 0 and
        // isExcludeDeleted true give
        // "/v1/bbs/threads/5?page=2&ipp=20&sort_order=desc&exclude_deleted=1".
        switch (sortOrder) {
            case 1:
                path.append("asc");
                break;
            case 0:
                path.append("desc");
                break;
            default:
                ErrorDispatcher.respondErrorCode(callback,
                        ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return;
        }

        // 0 means no writer filter. Any other value, negative ones included, is sent as writer_id.
        if (filterPlayerId != 0) {
            path.append("&writer_id=").append(filterPlayerId);
        }

        // The flag is sent only when true; false leaves it out of the query instead of sending 0.
        if (isExcludeDeleted) {
            path.append("&exclude_deleted=1");
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * スレッドのコメントに対してマークしたユーザー一覧を取得します。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param type
     *            マークのタイプ (0以上)
     * @param page
     *            ページ番号
     * @param itemPerPage
     *            ページあたりのIPP
     * @param callback
     *            コールバック
     */
    public static void getCommentMark(int threadId, int commentId, int type,
            int page, int itemPerPage, ResponseCallback callback) {
        // The mark type is checked before the IDs, but all three failures produce the same
        // ILLEGAL_ARGUMENT response.
        if (isValidMarkType(type) == false) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path;
        try {
            path = buildCommentPath(threadId, commentId)
                    .append("/marks/")
                    .append(type);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Example: threadId 3, commentId 7, type 2, page 1 and itemPerPage 10 give
        // "/v1/bbs/threads/3/comments/7/marks/2?page=1&ipp=10".
        path.append("?page=").append(page)
            .append("&ipp=").append(itemPerPage);

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 掲示板スレッドの一覧を取得します。
     * @param filterOp
     *            フィルター時の論理演算子 (0: and, 1: or)
     * @param threadOwnerId
     *            フィルター対象のスレッド作成者ID (0の場合は指定なし)
     * @param threadGroup
     *            フィルター対象のスレッドグループ
     * @param isExcludeBlockedThreads
     *            ブロックされたスレッドを除外するかどうか
     * @param sortBy
     *            ソートの基準 (0: 最終コメント書き込み日時, 1: 最終コメント更新日時,
     *            2: スレッド作成日時, 3: スレッドスコア)
     * @param sortOrder
     *            ソート順 (0: 降順, 1: 昇順)
     * @param page
     *            ページ番号
     * @param itemPerPage
     *            ページあたりのIPP
     * @param callback
     *            コールバック
     */
    public static void listThreads(int filterOp, int threadOwnerId,
            String threadGroup, boolean isExcludeBlockedThreads, int sortBy,
            int sortOrder, int page, int itemPerPage, ResponseCallback callback) {
        // The listing covers the whole thread collection, so the path is written directly rather
        // than through buildThreadPath, and no ID check applies.
        final StringBuilder path = new StringBuilder();

        path.append("/v1/bbs/threads")
            .append("?page=").append(page)
            .append("&ipp=").append(itemPerPage)

            .append("&filter_op=");

        // The three switches run in query order: filterOp, then sortBy, then sortOrder. The first
        // invalid code answers the callback once and returns, dropping the builder contents so
        // far.
        switch (filterOp) {
            case 0:
                path.append("and");
                break;
            case 1:
                path.append("or");
                break;
            default:
                ErrorDispatcher.respondErrorCode(callback,
                        ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return;
        }

        // As in listComments, 0 turns the owner filter off.
        if (threadOwnerId != 0) {
            path.append("&filter_by_thread_owner_id=").append(threadOwnerId);
        }

        // The group is URL-encoded as UTF-8, so a value such as "a b&c" is sent as "a+b%26c" and
        // cannot split the query.
        if (threadGroup != null) {
            path.append("&filter_by_thread_group=")
                .append(UrlEncoder.urlEncode(threadGroup));
        }

        if (isExcludeBlockedThreads) {
            path.append("&exclude_blocked_threads=1");
        }

        path.append("&sort_by=");
        // The mapping is 0 to last_comment_written_at, 1 to last_comment_updated_at, 2 to
        // thread_created_at and 3 to thread_score. The cases are written out of numeric order, but
        // each code maps to exactly one value.
        switch (sortBy) {
            case 3:
                path.append("thread_score");
                break;
            case 2:
                path.append("thread_created_at");
                break;
            case 0:
                path.append("last_comment_written_at");
                break;
            case 1:
                path.append("last_comment_updated_at");
                break;
            default:
                ErrorDispatcher.respondErrorCode(callback,
                        ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return;
        }

        path.append("&sort_order=");
        switch (sortOrder) {
            case 1:
                path.append("asc");
                break;
            case 0:
                path.append("desc");
                break;
            default:
                ErrorDispatcher.respondErrorCode(callback,
                        ApiErrorCode.ILLEGAL_ARGUMENT, null);
                return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 掲示板スレッドを作成します。
     * @param title
     *            スレッドタイトル
     * @param detail
     *            スレッド説明文 (null の場合は送信しません)
     * @param group
     *            スレッドグループ (null の場合は送信しません)
     * @param extra
     *            スレッドに紐付ける拡張情報 (null の場合は送信しません)
     * @param minCommentLength
     *            最小コメント文字列長 (バイト数, 負値の場合は送信しません)
     * @param maxCommentLength
     *            最大コメント文字列長 (バイト数, 負値の場合は送信しません)
     * @param maxCommentCount
     *            スレッドに書き込まれる最大コメント数 (負値の場合は送信しません)
     * @param expireDays
     *            スレッドの有効日数 (負値の場合は送信しません)
     * @param threadScore
     *            スレッドの優先度
     * @param readPlayerIds
     *            閲覧可能なユーザーID
     * @param writePlayerIds
     *            コメント可能なユーザーID
     * @param updatePlayerIds
     *            編集可能なユーザーID
     * @param applyOwnerBlacklist
     *            スレッド作成ユーザーのブラックリストを適用するかどうか
     *            (0: しない, 1以上: する, 負値: 送信しません)
     * @param callback
     *            コールバック
     */
    public static void createThread(String title, String detail, String group,
            String extra, int minCommentLength, int maxCommentLength,
            int maxCommentCount, int expireDays, int threadScore,
            int[] readPlayerIds, int[] writePlayerIds, int[] updatePlayerIds,
            int applyOwnerBlacklist, ResponseCallback callback) {
        // title is the only required field for creation. A null title is rejected before any JSON
        // is built.
        if (title == null) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path = new StringBuilder();
        path.append("/v1/bbs/threads");

        final JSONObject json;
        try {
            json = buildThreadBody(title, detail, group, extra,
                                   minCommentLength, maxCommentLength, maxCommentCount,
                                   expireDays, threadScore, readPlayerIds,
                                   writePlayerIds, updatePlayerIds,
                                   applyOwnerBlacklist);
        } catch (JSONException e) {
            // A JSONException is reported as INTERNAL_CLIENT_ERROR with the fixed message "System
            // error", not as ILLEGAL_ARGUMENT.
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Creation uses method code 1, as createComment does. Updates use 2 and deletes use 3.
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Shared by createThread and updateThread, so both send the same keys. Each optional string is
     * omitted when null and each optional int when negative, so callers pass -1 to leave a field
     * out. 0 counts as a real value: maxCommentCount 0 is sent as max_comments 0.
     */
    private static JSONObject buildThreadBody(String title, String detail,
            String group, String extra,
            int minCommentLength, int maxCommentLength,
            int maxCommentCount, int expireDays,
            int threadScore, int[] readPlayerIds,
            int[] writePlayerIds, int[] updatePlayerIds,
            int applyOwnerBlacklist) throws JSONException {
        JSONObject json = new JSONObject();

        if (title != null) {
            json.put("title", title);
        }

        if (detail != null) {
            json.put("detail", detail);
        }

        if (group != null) {
            json.put("thread_group", group);
        }

        if (extra != null) {
            json.put("extra", extra);
        }

        if (minCommentLength >= 0) {
            json.put("min_comment_bytes", minCommentLength);
        }

        if (maxCommentLength >= 0) {
            json.put("max_comment_bytes", maxCommentLength);
        }

        if (maxCommentCount >= 0) {
            json.put("max_comments", maxCommentCount);
        }

        if (expireDays >= 0) {
            json.put("expire_days", expireDays);
        }

        // thread_score has no omit rule. It is sent on every create and update, even when the
        // caller passes 0 or a negative number.
        json.put("thread_score", threadScore);

        // Each ID list is handled on its own, so one list can be the default while another is
        // sent.
        putPlayerIds(readPlayerIds, "read_player_ids", json);
        putPlayerIds(writePlayerIds, "write_player_ids", json);
        putPlayerIds(updatePlayerIds, "update_player_ids", json);

        // The int becomes a JSON boolean: 0 gives false, 1 or 5 give true, and -1 leaves the key
        // out.
        if (applyOwnerBlacklist >= 0) {
            boolean value = (applyOwnerBlacklist != 0);
            json.put("apply_owner_blacklist", value);
        }

        return json;
    }

    /**
     * Adds jsonKey only for a list the caller actually supplied. null and any one-element array
     * holding -1 are skipped. {-1, 4} is sent in full because its length differs, and an empty
     * array is sent as [].
     */
    private static void putPlayerIds(int[] playerIds, String jsonKey,
            JSONObject json) throws JSONException {
        if (playerIds == null) return;

        // The length test runs first, so playerIds[0] is read only when the array has exactly one
        // element; an empty array cannot fail here.
        if (playerIds.length == DEFAULT_IDS.length
                && playerIds[0] == DEFAULT_IDS[0]) {
            /// デフォルト値の場合は送信しない
            return;
        }

        // IDs are copied in caller order, duplicates and negatives included.
        final JSONArray ids = new JSONArray();
        for (int id : playerIds) {
            ids.put(id);
        }
        json.put(jsonKey, ids);
    }

    /**
     * 掲示板スレッドを更新します。
     * @param threadId
     *            スレッドID
     * @param title
     *            スレッドタイトル (null の場合は送信しません)
     * @param detail
     *            スレッド説明文 (null の場合は送信しません)
     * @param group
     *            スレッドグループ (null の場合は送信しません)
     * @param extra
     *            スレッドに紐付ける拡張情報 (null の場合は送信しません)
     * @param minCommentLength
     *            最小コメント文字列長 (バイト数)
     * @param maxCommentLength
     *            最大コメント文字列長 (バイト数)
     * @param maxCommentCount
     *            スレッドに書き込まれる最大コメント数
     * @param expireDays
     *            スレッドの有効日数
     * @param threadScore
     *            スレッドの優先度
     * @param readPlayerIds
     *            閲覧可能なユーザーID
     * @param writePlayerIds
     *            コメント可能なユーザーID
     * @param updatePlayerIds
     *            編集可能なユーザーID
     * @param applyOwnerBlacklist
     *            スレッド作成ユーザーのブラックリストを適用するかどうか
     *            (0: しない, 1以上: する, 負値: 送信しません)
     * @param callback
     *            コールバック
     */
    public static void updateThread(int threadId, String title, String detail,
            String group, String extra, int minCommentLength,
            int maxCommentLength, int maxCommentCount, int expireDays,
            int threadScore, int[] readPlayerIds, int[] writePlayerIds,
            int[] updatePlayerIds, int applyOwnerBlacklist,
            ResponseCallback callback) {
        final StringBuilder path;

        try {
            // The thread ID goes into the URL, so a negative ID stops here with ILLEGAL_ARGUMENT.
            // Unlike createThread, a null title is allowed and simply not sent.
            path = buildThreadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final JSONObject json;
        try {
            json = buildThreadBody(title, detail, group, extra,
                                   minCommentLength, maxCommentLength, maxCommentCount,
                                   expireDays, threadScore, readPlayerIds,
                                   writePlayerIds, updatePlayerIds,
                                   applyOwnerBlacklist);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Updates use method code 2, shared with updateComment and the mark requests.
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Shared by createComment and updateComment. null strings are omitted. replyTo 0 means no
     * reply target, and any other value, negative ones included, is sent. sage is always sent, so
     * an update that passes false sends false.
     */
    private static JSONObject buildCommentBody(String content, String nickname,
            String extra, int replyTo, boolean sage) throws JSONException {
        JSONObject json = new JSONObject();

        if (content != null) {
            json.put("content", content);
        }

        if (nickname != null) {
            json.put("nickname", nickname);
        }

        if (extra != null) {
            json.put("extra", extra);
        }

        if (replyTo != 0) {
            json.put("reply_to", replyTo);
        }

        json.put("sage", sage);

        return json;
    }

    /**
     * 掲示板スレッドコメントを投稿します。
     * @param threadId
     *            スレッドID
     * @param content
     *            コメント本文
     * @param nickname
     *            ニックネーム (null の場合は送信しません)
     * @param extra
     *            拡張情報 (null の場合は送信しません)
     * @param replyTo
     *            返信先コメント番号 (0の場合は送信しません)
     * @param sage
     *            sageにするかどうか
     * @param callback
     *            コールバック
     */
    public static void createComment(int threadId, String content,
            String nickname, String extra, int replyTo, boolean sage,
            ResponseCallback callback) {
        // content is required only when posting; updateComment accepts null and then sends no
        // content key.
        if (content == null) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path;
        try {
            path = buildThreadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final JSONObject json;
        try {
            json = buildCommentBody(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 掲示板スレッドコメントを更新します。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param content
     *            コメント本文 (null の場合は送信しません)
     * @param nickname
     *            ニックネーム (null の場合は送信しません)
     * @param extra
     *            拡張情報 (null の場合は送信しません)
     * @param replyTo
     *            返信先コメントID (0の場合は送信しません)
     * @param sage
     *            sageにするかどうか
     * @param callback
     *            コールバック
     */
    public static void updateComment(int threadId, int commentId,
            String content, String nickname, String extra, int replyTo,
            boolean sage, ResponseCallback callback) {
        final StringBuilder path;

        try {
            path = buildCommentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final JSONObject json;
        try {
            json = buildCommentBody(content, nickname, extra, replyTo, sage);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 特定コメントにマークを付けます。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param type
     *            付与するマークのタイプ (0以上)
     * @param callback
     *            コールバック
     */
    public static void addMark(int threadId, int commentId, int type,
            ResponseCallback callback) {
        // Adding and removing use the same path and method code and differ only in the body key:
        // mark_type here, unmark_type in removeMark.
        sendMarkRequest(threadId, commentId, type, "mark_type", callback);
    }

    /**
     * 特定コメントのマークを外します。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param type
     *            外すマークのタイプ (0以上)
     * @param callback
     *            コールバック
     */
    public static void removeMark(int threadId, int commentId, int type,
            ResponseCallback callback) {
        sendMarkRequest(threadId, commentId, type, "unmark_type", callback);
    }

    /**
     * Sends {key: type} to the comment's "/marks" path, with the type in the body rather than in
     * the URL as in getCommentMark. Example: addMark(3, 7, 2) sends {"mark_type":2} to
     * "/v1/bbs/threads/3/comments/7/marks".
     */
    private static void sendMarkRequest(int threadId, int commentId, int type,
            String key, ResponseCallback callback) {
        if (isValidMarkType(type) == false) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder path;
        try {
            path = buildCommentPath(threadId, commentId).append("/marks");
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(key, type);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "System error");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Mark and unmark both use method code 2; only the body key differs between them.
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 掲示板スレッドを削除します。
     * @param threadId
     *            スレッドID
     * @param callback
     *            コールバック
     */
    public static void deleteThread(int threadId, ResponseCallback callback) {
        final StringBuilder path;
        try {
            path = buildThreadPath(threadId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Deletion uses method code 3 and sends no body; the thread ID in the path alone names the
        // target.
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * 掲示板スレッドコメントを削除します。
     * @param threadId
     *            スレッドID
     * @param commentId
     *            コメントID
     * @param callback
     *            コールバック
     */
    public static void deleteComment(int threadId, int commentId,
            ResponseCallback callback) {
        final StringBuilder path;
        try {
            path = buildCommentPath(threadId, commentId);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // Works like deleteThread, but the comment path needs both IDs to be 0 or more.
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private BbsApi() {
    }
}
