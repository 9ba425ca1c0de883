/*
 * An app event fixed to id "_LAUNCH", which reports source type "PC".
 */
package unnamed;

public class LaunchEvent extends AppEvent {
    private static final long serialVersionUID = -6443776101118205769L;

    public LaunchEvent() {
        super("dummy");
        eventId = "_LAUNCH";
    }

    @Override
    protected final boolean isPcSource() {
        return true;
    }
}
