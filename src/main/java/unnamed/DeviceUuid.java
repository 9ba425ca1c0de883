/*
 * Provides one UUID per app install through a single shared instance. The first getUuid call reads
 * it from the "com.mobage.shared" preferences, or creates and stores a random one if none is
 * saved. It then caches the UUID in the field, so later calls skip the preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUuid {
    private static DeviceUuid instance = new DeviceUuid();
    private UUID uuid;

    private DeviceUuid() {
    }

    public static DeviceUuid getInstance() {
        return instance;
    }

    public final UUID getUuid(Context context) {
        if (this.uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences("com.mobage.shared", Context.MODE_PRIVATE);
            String key = "com.mobage.shared.uuid";
            String value = "";
            try {
                value = prefs.getString(key, "");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if (value.length() == 0) {
                this.uuid = UUID.randomUUID();
                key = "com.mobage.shared.uuid";
                value = this.uuid.toString();
                // commit writes synchronously before the UUID is returned.
                prefs.edit().putString(key, value).commit();
            } else {
                try {
                    this.uuid = UUID.fromString(value);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    // An unparsable stored string yields a random UUID held only in memory; the
                    // stored string is left as it is.
                    if (this.uuid == null) {
                        this.uuid = UUID.randomUUID();
                    }
                }
            }
        }
        return this.uuid;
    }
}
