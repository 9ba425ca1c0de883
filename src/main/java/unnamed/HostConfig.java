package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

/**
 * Holds the server endpoints for one server mode. setEnvironment sets the web, in-app purchase,
 * platform API and event API endpoints to fixed values for the chosen mode. loadFromJson then
 * replaces any of them that an override object names. Every listed mode overwrites all four
 * endpoints, so overrides survive only if loadFromJson runs after setEnvironment. The getters
 * return whatever the last of these calls left.
 */
public final class HostConfig extends HostConfigBase {
  /**
   * The endpoint fields below start as null, so the getters return null until setEnvironment or
   * loadFromJson assigns them, even though the mode already reads PRODUCTION_SANDBOX.
   */
  protected ServerConfig.ServerMode environment = ServerConfig.ServerMode.PRODUCTION_SANDBOX;
  protected String spWebDomain = null;
  protected String iapApiUrl = null;
  protected String pfApiDomain = null;
  protected String eventApiUrl = null;

  public final void setEnvironment(ServerConfig.ServerMode serverMode) {
    this.environment = serverMode;

    // Each listed mode assigns all four endpoints, and several modes share values. For example,
    // STAGING_SERVICE differs from PRODUCTION_SERVICE only in spWebDomain.
    switch (serverMode) {
      case PRODUCTION_SERVICE:
      case PRODUCTION_SERVICE_NO_SSL:
        this.spWebDomain = "sp.mbga.jp";
        this.iapApiUrl = "https://iap.mbga.jp";
        this.pfApiDomain = "sp.mbga-platform.jp";
        this.eventApiUrl = "https://event-api.analytics.mbga.jp";
        break;

      case PRODUCTION_SANDBOX:
        this.spWebDomain = "sb-sp.mbga.jp";
        this.iapApiUrl = "http://sb.mbga.jp";
        this.pfApiDomain = "sb.sp.mbga-platform.jp";
        this.eventApiUrl = "https://sb-event-api.analytics.mbga.jp";
        break;

      case STAGING_SERVICE:
        this.spWebDomain = "sp.stg.mbga.jp";
        this.iapApiUrl = "https://iap.mbga.jp";
        this.pfApiDomain = "sp.mbga-platform.jp";
        this.eventApiUrl = "https://event-api.analytics.mbga.jp";
        break;

      case STAGING_SANDBOX:
        this.spWebDomain = "sp.sb.stg.mbga.jp";
        this.iapApiUrl = "http://sb.mbga.jp";
        this.pfApiDomain = "sb.sp.mbga-platform.jp";
        this.eventApiUrl = "https://sb-event-api.analytics.mbga.jp";
        break;

      case TESTING_SERVICE:
        this.spWebDomain = "sp.test-pf.obtarel.jp";
        this.iapApiUrl = "http://iap.pay.dev.mbga.jp";
        this.pfApiDomain = "ssl-dev.sp.mbga-platform.jp";
        this.eventApiUrl = "https://dev-event-api-dev6316.sp.test.mbga.jp";
        break;

      case TESTING_SANDBOX:
        this.spWebDomain = "sp.test-pf.obtarel.jp";
        this.iapApiUrl = "http://iap.pay.dev.mbga.jp";
        this.pfApiDomain = "ssl-dev.sp.mbga-platform.jp";
        this.eventApiUrl = "https://dev-sb-event-api-dev6316.sp.test.mbga.jp";
        new RuntimeException((serverMode.name() + " in " + ServerConfig.Region.JP.name() + " is not implemented yet.  REPLACED WITH TESTING_SERVICE."));
        break;

      case DEVELOPMENT_SERVICE:
        this.spWebDomain = "dev-sp.test.mbga.jp";
        this.iapApiUrl = "http://iap.pay.dev.mbga.jp";
        this.pfApiDomain = "ssl-dev.sp.mbga-platform.jp";
        this.eventApiUrl = "https://dev-event-api-dev6316.sp.test.mbga.jp";
        break;

      case DEVELOPMENT_SANDBOX:
        this.spWebDomain = "dev-sb-sp.test.mbga.jp";
        this.iapApiUrl = "http://sbdev.obtarel.jp";
        this.pfApiDomain = "ssl-dev-sb.sp.mbga-platform.jp";
        this.eventApiUrl = "https://dev-sb-event-api-dev6316.sp.test.mbga.jp";
        break;

      // A mode that is not listed still becomes the stored environment, but every endpoint keeps
      // its previous value.
      default:
        new RuntimeException((serverMode.name() + " in " + ServerConfig.Region.JP.name() + " is not implemented yet."));
    }

  }

  @Override
  public final ServerConfig.ServerMode getEnvironment() {
    return this.environment;
  }

  @Override
  public final String getPfApiDomain() {
    return this.pfApiDomain;
  }

  @Override
  public final String getEventApiUrl() {
    return this.eventApiUrl;
  }

  @Override
  public final void loadFromJson(JSONObject override) {
    boolean hasEffect = false;

    // A key missing from the override gives null, and below null means that the current value is
    // kept.
    String spWebDomain = override.optString("spWebDomain", null);
    String spWebSslUrl = override.optString("spWebSSLUrl", null);
    String pfApiDomain = override.optString("pfApiDomain", null);
    String iapApiUrl = override.optString("iapApiUrlV", null);

    // iapApiUrlV takes precedence. iapApiUrl is read only when iapApiUrlV is missing, so when both
    // keys are present the plain key is ignored.
    if (iapApiUrl == null) {
      iapApiUrl = override.optString("iapApiUrl", null);
    }
    String eventApiUrl = override.optString("eventApiUrl", null);

    // Each present key replaces only its own field and marks the override as having had an effect.
    // The environment itself is never changed here.
    if (spWebDomain != null) {
      SakashoSystem.debugLog();
      this.spWebDomain = spWebDomain;
      SakashoSystem.debugLog();
      hasEffect = true;
    }

    if (spWebSslUrl != null) {
      // spWebSSLUrl is accepted but not applied
      hasEffect = true;
    }

    if (pfApiDomain != null) {
      SakashoSystem.debugLog();
      this.pfApiDomain = pfApiDomain;
      SakashoSystem.debugLog();
      hasEffect = true;
    }

    if (iapApiUrl != null) {
      SakashoSystem.debugLog();
      this.iapApiUrl = iapApiUrl;
      SakashoSystem.debugLog();
      hasEffect = true;
    }

    // eventApiUrl is the only override applied without the surrounding debug log calls.
    if (eventApiUrl != null) {
      this.eventApiUrl = eventApiUrl;
      hasEffect = true;
    }

    // This branch runs only when none of the five keys were present.
    if (!hasEffect) {
      SakashoSystem.debugLog();
    }
  }
}
