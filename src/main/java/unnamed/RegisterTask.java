/*
 * Registers with Google Cloud Messaging using the sender ID, retrying with growing pauses. It
 * stores the new ID and returns it as the result of the Future held by PushRegistration. The
 * executor it runs on is shut down when it ends.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import jp.obtarel.sakasho.core.SakashoSystem;

final class RegisterTask implements Callable {

    final ExecutorService executor;

    RegisterTask(ExecutorService service) {
        executor = service;
    }

    @Override
    public final Object call() throws Exception {
        return registerWithRetry();
    }

    private String registerWithRetry() throws Exception {

        String registrationId = "";
        try {
            final long first_sleep_duration_in_ms = 500;
            long sleep_duration_in_ms = first_sleep_duration_in_ms;
            final long MAX_ATTEMPT_COUNT = 5;
            // Up to five tries, and the loop stops as soon as a non-empty ID is set. The pause
            // doubles from 500 ms (500, 1000, 2000, 4000, 8000), so five failures spend 15.5 s
            // sleeping and return the empty string.
            for (int i = 0; i < MAX_ATTEMPT_COUNT && registrationId.isEmpty(); i++) {
                try {
                    String newRegistrationId = PushRegistration.gcm.register(PushRegistration.getSenderId());
                    PushRegistration.storeRegistrationId(SakashoSystem.getActivity(), newRegistrationId);
                    registrationId = newRegistrationId;
                    // no back-off after a successful registration
                    continue;
                } catch (IOException e) {
                    SakashoSystem.isDebug();
                    new StringBuilder().append("Error ").append(e.getMessage());
                }
                try {
                    SakashoSystem.isDebug();
                    new StringBuilder().append("sleep...").append(sleep_duration_in_ms);
                    Thread.sleep(sleep_duration_in_ms);
                } catch (InterruptedException e) {
                    // ignored.
                }
                sleep_duration_in_ms *= 2;
            }
        } finally {
            // stop accepting register requests going forward
            executor.shutdown();
        }
        return registrationId;
    }
}
