package unnamed;

/**
 * An event that the resend queue stores under the type CUSTOM.
 */
public class CustomEvent extends AppEvent {
    /**
     * Adds no fields of its own.
     */
    private static final long serialVersionUID = 1L;
}
