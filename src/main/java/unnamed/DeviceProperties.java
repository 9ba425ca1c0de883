/*
 * Gathers app and device identifiers from a Context in its constructor: the package name, the
 * package's version code as text, a per-install UUID kept in private shared preferences, and the
 * network operator name. Each field starts as an empty string, and a failed version or operator
 * lookup leaves it empty, while uuid is filled on every path that returns normally.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceProperties {
    String packageName = "";
    String versionCode = "";
    String uuid = "";
    String networkOperator = "";

    public DeviceProperties(Context context) {
        this.packageName = context.getPackageName();
        
        String version = "";
        
        try {
            // A NameNotFoundException is caught and printed, leaving versionCode empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_ACTIVITIES);
            
            version = String.valueOf(packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        this.versionCode = version;
        
        String uuidString = "";
        UUID uuid = null;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.mobage.shared", Context.MODE_PRIVATE);
        
        try {
            // A non-string value stored under this key throws ClassCastException, which then
            // counts the same as no stored UUID.
            uuidString = sharedPreferences.getString("com.mobage.shared.uuid", "");
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
        
        // Nothing usable is stored, so a new random UUID is saved with commit and later
        // constructions read it back.
        if (uuidString.length() == 0) {
            uuid = UUID.randomUUID();
            sharedPreferences.edit().putString("com.mobage.shared.uuid", uuid.toString()).commit();
        }
        else {
            try {
                // Malformed text throws IllegalArgumentException, and finally then uses a fresh
                // random UUID that is not saved, so each construction gets a different one.
                uuid = UUID.fromString(uuidString);
                if (uuid == null) {
                    uuid = UUID.randomUUID();
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            finally {
                if (uuid == null) {
                    uuid = UUID.randomUUID();
                }
            }
        }
        
        this.uuid = uuid.toString();
        
        String carrier = "";
        String networkOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // A null or empty operator name leaves the field empty.
        if ((networkOperator != null) && (networkOperator.length() > 0)) {
            carrier = networkOperator;
        }

        this.networkOperator = carrier;
    }
}
