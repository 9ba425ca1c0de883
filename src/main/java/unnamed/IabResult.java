package unnamed;

/**
 * The outcome of one Play billing call: the billing response code (0 is success; the helper's own
 * failures are negative) and a message.
 */
public final class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only 0 is success. Play's positive codes and the helper's negative ones, such as -1005
        // for a cancel, are all failures.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
