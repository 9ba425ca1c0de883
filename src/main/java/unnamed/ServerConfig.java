package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * ServerConfig.
 */
public final class ServerConfig {
    /**
     * Region.
     *
     * <p>Enum listing regions where SDK may attempt to connect to server.
     */
    public enum Region {
        US, JP, CN, KR;

        /**
         * region to String.
         */
        @Override
        public String toString() {
            // Returns the same text as name(). Anything unmatched falls back to "JP".
            switch (this) {
                case US:
                    return "US";
                case JP:
                    return "JP";
                case CN:
                    return "CN";
                case KR:
                    return "KR";
            }

            // Unknown value - return default
            SakashoSystem.log();
            return "JP";
        }
    }

    /**
     * ServerMode.
     */
    public enum ServerMode {
        PRODUCTION_SERVICE,

        PRODUCTION_SANDBOX,

        PRODUCTION_SERVICE_NO_SSL,

        TESTING_SERVICE,

        TESTING_SANDBOX,

        STAGING_SERVICE,

        STAGING_SANDBOX,

        DEVELOPMENT_SERVICE,

        DEVELOPMENT_SANDBOX,

        /**
         * No config string maps to INVALID, so it only appears when set elsewhere.
         */
        INVALID
    }
}
