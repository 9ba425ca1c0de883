/*
 * Builds one JSON object describing the app and device. App fields come from DeviceProperties,
 * hardware and OS fields from android.os.Build, language from the context's configuration locale
 * and the zone from the default TimeZone. A JSONException is only printed, so the caller may get a
 * partly filled object.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static JSONObject buildDeviceInfoJson(Context context) {
        JSONObject json = new JSONObject();
        // DeviceProperties supplies the package name, version code, UUID and network operator read
        // below.
        DeviceProperties deviceInfo = new DeviceProperties(context);
        String packageName = deviceInfo.packageName;
        String versionCode = deviceInfo.versionCode;
        // duid and uiid carry the same UUID value.
        String duid = deviceInfo.uuid;
        String uiid = deviceInfo.uuid;
        String carrier = deviceInfo.networkOperator;
        // The primary CPU ABI string is what is sent under the device key.
        String device = Build.CPU_ABI;
        String model = Build.MODEL;
        Locale locale = context.getResources().getConfiguration().locale;
        // The locale becomes lowercase with hyphens: en_US gives accept_lang "en-us", while the
        // locale key keeps "en_US".
        String acceptLang = locale.toString().toLowerCase(Locale.ENGLISH).replace("_", "-");
        String timeZone = TimeZone.getDefault().getID();
        String os_ver = Build.VERSION.RELEASE;
        try {
            json.put("app_ver", versionCode);
            json.put("duid", duid);
            json.put("uiid", uiid);
            json.put("bundle_id", packageName);
            json.put("carrier", carrier);
            json.put("device", device);
            json.put("model", model);
            json.put("accept_lang", acceptLang);
            json.put("locale", locale.toString());
            json.put("tz", timeZone);
            json.put("os_ver", os_ver);
            // The os value is the fixed string A.
            json.put("os", "A");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
