package unnamed;

/**
 * The ad configuration is missing or unusable.
 */
public final class ConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying error as the cause.
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
