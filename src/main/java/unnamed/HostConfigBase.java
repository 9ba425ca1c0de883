package unnamed;

import org.json.JSONObject;

/**
 * The hosts the ad code talks to for one server mode.
 */
public abstract class HostConfigBase {

  /**
   * getAPIUrl uses http when this returns PRODUCTION_SERVICE_NO_SSL.
   */
  public abstract ServerConfig.ServerMode getEnvironment();

  /** Bare host (and port) of the platform JSON-RPC API. */
  public abstract String getPfApiDomain();

  /** Full base URL of the analytics event API. */
  public abstract String getEventApiUrl();

  /** Applies the host overrides of a debug configuration. */
  public abstract void loadFromJson(JSONObject override);
}
