/*
 * Enumerates error conditions, each pairing a numeric code with a display message. The private
 * constructor sets both, and callers read them through the public fields. Codes are grouped by
 * range: 109 to 112 for service and account states, 400 to 404 on HTTP status numbers, and 10001
 * upward for client-side failures. Higher blocks of ten thousand cover common API, analytics,
 * bank, cache and configuration, UI, login and Facebook, account mismatch, and login throttling.
 */
package unnamed;

import java.util.HashMap;

public enum ErrorCode {
    SERVER_DOWN(109, "Server Down"),
    UPGRADE_REQUIRED(110, "Upgrade Required"),
    USER_BANNED(111, "User Banned"),
    AGREEMENT_NEEDED(112, "Agreement Needed"),
    /**
     * These four share their numbers with HTTP statuses 400, 401, 403 and 404.
     */
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    PERMISSION_DENIED(403, "Permission Denied"),
    RECORD_NOT_FOUND(404, "Record Not Found"),
    /**
     * Codes from 10001 upward lie outside the HTTP range, so they cannot collide with a server
     * status number.
     */
    SERVER_ERROR(10001, "Server Error"),
    NETWORK_UNAVAILABLE(10002, "Network Unavailable"),
    MISSING_DATA(10003, "Missing Data"),
    INVALID_DATA(10004, "Invalid Data"),
    UNKNOWN_ERROR(10005, "Unknown Error"),
    PARSE_ERROR(10006, "Parse Error"),
    NO_AUTH_TOKEN(10007, "No Auth Token"),
    NO_CONSUMER_KEY(10008, "No Consumer Key"),
    MOBAGE_NOT_INITIALIZED(10009, "Mobage Is Not Initialized"),
    SERVER_UNEXPECTED_RESPONSE(10010, "Server returned unexpected response"),
    COMMON_APIINVALID_SESSION(20001, "Common API Invalid Session"),
    COMMON_APIMETHOD_MISSING_ARGUMENT(20002, "Common API Method Missing Argument"),
    COMMON_APIMETHOD_INVALID_ARGUMENT(20003, "Common API Method Invalid Argument"),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(20004, "Common API Method Not Implemented"),
    COMMON_APIMETHOD_NOT_SUPPORTED(20005, "Common API Method Not Supported"),
    ANALYTICS_INVALID_RESPONSE(30001, "Analytics Invalid Response"),
    ANALYTICS_SERVER_REJECTED_EVENT(30002, "Analytics Server Rejected Event"),
    ANALYTICS_SERVER_EVENT_SIZE_TOO_LARGE(30003, "Analytics Server Event Size Too Large"),
    ANALYTICS_SERVER_EVENT_PROPERTY_SIZE_TOO_LARGE(30004, "Analytics Server Event Property Size Too Large"),
    ANALYTICS_SERVER_EVENT_CONTAINS_ARRAY(30005, "Analytics Server Event Contains Array"),
    BANK_ERROR_INVALID_STATE_TRANSITION(40001, "Bank Error Invalid State Transition"),
    BANK_ERROR_DEAD_TRANSACTION(40002, "Bank Error Dead Transaction"),
    BANK_ERROR_GET_ITEM_FAIL(40003, "Bank Error Get Item Fail"),
    BANK_ERROR_PURCHASE_FAIL(40004, "Bank Error Purchase Fail"),
    BANK_ERROR_CREDIT_FAIL(40005, "Bank Error Credit Fail"),
    BANK_ERROR_OPEN_TRANSACTION(40006, "Bank Error Transaction Already Open"),
    BANK_ERROR_PROCESS_FAILURE(40007, "Bank Error Process Failure"),
    BANK_ERROR_INVALID_CREDENTIALS(40008, "Bank Error Invalid Credentials"),
    CACHE_DISK_FAILED(50001, "Cache Disk Failed"),
    INVALID_CONFIGURATION(50002, "Invalid Configuration"),
    UI_ACTIVITY_ALREADY_SHOWING(60001, "UI Activity Already Showing"),
    USER_CANCELLED(60002, "User Cancelled"),
    /**
     * The 70001 to 70007 block mixes login, registration and Facebook codes, and
     * LOGINREG_ALREADY_IN_FLIGHT comes after the Facebook ones at 70007.
     */
    LOGINREG_LOGIN_CANCELLED(70001, "Login Cancelled"),
    LOGINREG_NAME_TAKEN(70002, "Name Taken"),
    LOGINREG_REGISTRATION_CANCELLED(70003, "Registration Cancelled"),
    FACEBOOK_INVALID_SESSION(70004, "Facebook Invalid Session"),
    FACEBOOK_ERROR(70005, "Facebook Error"),
    FACEBOOK_CANCEL(70006, "Facebook Cancel"),
    LOGINREG_ALREADY_IN_FLIGHT(70007, "Login already in progress"),
    LOGGED_IN_WITH_A_DIFFERENT_USER(80001, "Logged in with a different user."),
    GAME_NOT_OPENED_IN_MARKET(80002, "Could not open game in market"),
    /**
     * Every code in the enum is distinct, so a number matches at most one constant.
     */
    TOO_MANY_FAILED_LOGIN_ATTEMPTS(90001, "Too many failed attempts. Please try again later.");
    
    private static HashMap<Integer, String> codeToMessage;
    /**
     * code and message are public and non-final; within this enum, only the constructor assigns
     * them.
     */
    public int code;
    public String message;

    static {
        codeToMessage = new HashMap<>();
    }

    private ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
