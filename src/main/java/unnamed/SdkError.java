package unnamed;

/**
 * Describes an SDK failure as a broad type, a numeric code and a fixed message. Every constructor
 * ends in the three-argument one. The constructor taking a SakashoError first maps that error's
 * code to a type through toErrorType. toString joins the three parts for display.
 */
public final class SdkError {
  private int code;
  String description;

  ErrorType errorType;

  // Error types.
  public enum ErrorType {
    INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL, SERVER_ERROR,
  }

  public SdkError(ErrorType errorType) {
    this(errorType, 0, "");
  }

  public SdkError(ErrorType errorType, Throwable exception) {
    this(errorType, 0, exception.getMessage());
  }

  public SdkError(SakashoError sakashoError) {
    this(toErrorType(sakashoError.code), sakashoError.code, sakashoError.message);
  }

  /**
   * Looks the code up among the ErrorCode values, and an unknown code falls back to the first
   * ErrorCode value. Request, session and argument errors become INVALID_REQUEST, network
   * unavailability becomes NETWORK_ERROR, server failures become SERVER_ERROR, and every other
   * code becomes INTERNAL_ERROR.
   */
  private static ErrorType toErrorType(int sakashoErrorCode) {
    ErrorType result = ErrorType.INTERNAL_ERROR;
    ErrorCode errorCode = ErrorCode.values()[0];
    for (ErrorCode code : ErrorCode.values()) {
      if (code.code == sakashoErrorCode) {
        errorCode = code;
        break;
      }
    }
    switch (errorCode) {
      case BAD_REQUEST:
      case UNAUTHORIZED:
      case PERMISSION_DENIED:
      case MISSING_DATA:
      case INVALID_DATA:
      case COMMON_APIINVALID_SESSION:
      case COMMON_APIMETHOD_MISSING_ARGUMENT:
      case COMMON_APIMETHOD_INVALID_ARGUMENT:
      case COMMON_APIMETHOD_NOT_IMPLEMENTED:
      case COMMON_APIMETHOD_NOT_SUPPORTED:
        result = ErrorType.INVALID_REQUEST;
        break;
      case NETWORK_UNAVAILABLE:
        result = ErrorType.NETWORK_ERROR;
        break;
      case SERVER_DOWN:
      case SERVER_ERROR:
      case SERVER_UNEXPECTED_RESPONSE:
        result = ErrorType.SERVER_ERROR;
        break;
    }
    return result;
  }

  public SdkError(ErrorType errorType, int code, String description) {
    this.errorType = errorType;
    this.code = code;

    if (description == null) {
      description = "";
    }

    // Every ErrorType has a case, so the stored description is always the fixed text for the type
    // and the description argument never reaches it. For example, SdkError(NETWORK_ERROR, 5,
    // "timeout") describes itself as "A network error occurred."
    switch (errorType) {
      case INTERNAL_ERROR:
        description = "Unexpected internal error.";
        break;
      case INVALID_REQUEST:
        description = "The request is not acceptable.";
        break;
      case NETWORK_ERROR:
        description = "A network error occurred.";
        break;
      case NO_FILL:
        description = "No ad was returned due to lack of ad inventory.";
        break;
      case SERVER_ERROR:
        description = "Server returned error for the request.";
        break;
    }
    this.description = description;
  }

  @Override
  public final String toString() {
    return "Type=" + this.errorType.name() + "," +
        "Code=" + this.code + "," +
        "Description=" + this.description;
  }
}
