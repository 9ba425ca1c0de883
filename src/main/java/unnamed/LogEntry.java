package unnamed;

/**
 * Plain holder for one client log entry; both fields may be null when absent from the JSON.
 */
public final class LogEntry {
    public String label;

    /**
     * Raw JSON text; it is not parsed here.
     */
    public String jsonData;
}
