package unnamed;

/**
 * One HTTP header of a response (or of a request, where the transport hands the sent headers back).
 */
public class ResponseHeader {
    /**
     * Both fields are stored as given: no null check, and the name's case is kept.
     */
    public final String name;
    public final String value;

    public ResponseHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
