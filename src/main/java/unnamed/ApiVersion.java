/*
 * Maps the integer codes 0, 1 and 2 to API version constants.
 */
package unnamed;

public enum ApiVersion {
  Mixed(0),
  V1(1),
  V2(2)
  ;

  private int code;

  private ApiVersion(int code) {
    this.code = code;
  }

  /**
   * Searches the constants one by one; an unknown code such as 3 returns null.
   */
  public static ApiVersion fromCode(int code) {
    for (ApiVersion version : values()) {
      if (version.code == code) {
        return version;
      }
    }

    return null;
  }
}
