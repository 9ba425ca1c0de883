package unnamed;

/**
 * Thrown when no Play billing public key could be had from the game settings.
 */
public final class PublicKeyException extends Exception {

    public PublicKeyException(String message) {
        // The message is passed to Exception unchanged and comes back from getMessage.
        super(message);
    }
}
