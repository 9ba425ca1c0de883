/*
 * Builds one process-wide SDK object from the asset sakasho_ad_config.xml. parseConfigXml turns
 * the file's named string elements into a key/value map. initialize then reads appId, serverType
 * and verifier from that map, maps serverType to a ServerMode and decrypts the verifier. It then
 * fills in device, carrier, app-version, credential and host settings on the shared instance. The
 * work runs under the class lock and only while the static instance is null, so later calls get
 * the same object back. A ConfigException clears the instance, so that call returns null and the
 * next call starts over.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ServerConfig.Region;
import unnamed.ServerConfig.ServerMode;

/**
 *  AdSdkクラス.
 */
public final class AdSdk {
    /**
     * Holds the "sdk_app_id:"-prefixed appId as consumer key and the decrypted verifier as
     * consumer secret once initialize reaches the JP setup.
     */
    public Credentials credentials;
    /**
     * For the JP region this is a HostConfig set to the parsed server mode, which the development
     * JSON may then override unless the mode is PRODUCTION_SERVICE.
     */
    public HostConfigBase hostConfigurator;
    public String appId;
    public String deviceId;
    /**
     * The network operator name, or "unknown" when there is no telephony service or the name is
     * empty.
     */
    public String carrierName;
    /**
     * appVersionCode and appVersionName are filled by calcAppVersion and keep 0 and null if the
     * package lookup fails.
     */
    public int appVersionCode;
    public String appVersionName;
    /**
     * Set to false before the region-specific setup starts, and to true only after that setup has
     * finished, host overrides included.
     */
    private boolean ready;
    private boolean initializing = false;
    /**
     * Null before the first successful initialize and again after a failed one, which is what lets
     * a failed call be retried.
     */
    private static AdSdk instance;

    private Region region;
    /**
     * Stored as soon as serverType parses, so the catch block in initialize can decide whether to
     * show a toast.
     */
    private ServerMode serverMode;

    AdSdk() {
    }

    /**
     * Parses the named string entries of the ad config XML into a map.
     *
     * @param assetStream config XML stream
     */
    private static Map<String, String> parseConfigXml(InputStream assetStream) throws
        IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new InputStreamReader(assetStream));

        // The name of the currently open named string element, or null after any end tag.
        String key = "";
        // XmlPullParser reports a text event at the depth of its enclosing element, so
        // <resources><string name="appId">abc</string></resources> gives the string tag and its
        // text depth 2 and stores appId -> abc.
        int keyDepth = 0;
        Map<String, String> data = new HashMap<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    // A string tag without a name attribute sets key to null, and its text is then
                    // skipped by the check below.
                    if (parser.getName().equals("string")) {
                        key = parser.getAttributeValue(null, "name");
                        if (key != null) {
                            keyDepth = parser.getDepth();
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    // keyDepth stays 0 until the first named string tag. The key is dropped when
                    // its element ends, so text of a later element is not stored under it.
                    if (parser.getDepth() == keyDepth) {
                        String value = parser.getText().trim();
                        // Blank names are skipped, and a repeated name overwrites the earlier
                        // value because put replaces it.
                        if (key != null && key.trim().length() != 0) {
                            SakashoSystem.log();
                            data.put(key, value);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Any end tag clears the key, including the end of a child element nested
                    // inside a string element, so text after that child is not stored.
                    key = null;
                    break;
                default:
                    break;
            }
        }
        return data;
    }

    /**
     * initialize AdSDK.
     *
     * @param context android context
     */
    public static synchronized AdSdk initialize(Context context) {
        // Only the first call, or the first call after a failed one, does any work; every other
        // call returns the existing instance.
        if (instance == null) {
            instance = new AdSdk();

            try {
                Map<String, String> configMap = null;
                try {
                    if (context == null || context.getResources() == null
                            || context.getResources().getAssets() == null) {
                        SakashoSystem.log();
                    } else {
                        // try-with-resources closes the asset stream even when parsing throws.
                        try (InputStream is = context.getResources().getAssets()
                                .open("sakasho_ad_config.xml")) {
                            configMap = parseConfigXml(is);
                        }
                    }
                } catch (IOException e) {
                    // I/O and XML errors become ConfigException so they go through the same catch,
                    // toast and reset as missing keys.
                    throw new ConfigException("Failed to read sakasho_ad_config.xml", e);
                } catch (XmlPullParserException e) {
                    throw new ConfigException("Failed to parse sakasho_ad_config.xml", e);
                }
                // AdSDK always region JP.
                Region region = Region.JP;
                String appId = configMap.get("appId");
                String serverTypeStr = configMap.get("serverType");
                // For example, appId "abc" gives the consumer key "sdk_app_id:abc".
                String sdkAppId = "sdk_app_id:" + appId;
                String verifier = configMap.get("verifier");
                // A key whose element holds only whitespace is stored as an empty string and
                // passes these presence checks, while an element with no text at all leaves the
                // key absent and fails them.
                if (appId == null) {
                    throw new ConfigException("appId is not found");
                }
                if (serverTypeStr == null) {
                    throw new ConfigException("serverType is not found");
                }
                if (verifier == null) {
                    throw new ConfigException("verifier is not found");
                }
                if (region != Region.JP) {
                    throw new RuntimeException("only JP region available");
                }

                ServerMode serverMode = null;
                // Matching is case-sensitive, so "Production" reaches the final else and fails the
                // null check below. "production" and "prod_service" both map to
                // PRODUCTION_SERVICE.
                if (serverTypeStr.equals("production")
                        || serverTypeStr.equals("prod_service")) {
                    serverMode = ServerMode.PRODUCTION_SERVICE;
                } else if (serverTypeStr.equals("sandbox")
                        || serverTypeStr.equals("prod_sandbox")) {
                    serverMode = ServerMode.PRODUCTION_SANDBOX;
                } else if (serverTypeStr.equals("prod_service_nossl")) {
                    serverMode = ServerMode.PRODUCTION_SERVICE_NO_SSL;
                } else if (serverTypeStr.equals("stg_service")) {
                    serverMode = ServerMode.STAGING_SERVICE;
                } else if (serverTypeStr.equals("stg_sandbox")) {
                    serverMode = ServerMode.STAGING_SANDBOX;
                } else if (serverTypeStr.equals("test_service")) {
                    serverMode = ServerMode.TESTING_SERVICE;
                } else if (serverTypeStr.equals("test_sandbox")) {
                    serverMode = ServerMode.TESTING_SANDBOX;
                } else if (serverTypeStr.equals("dev_service")) {
                    serverMode = ServerMode.DEVELOPMENT_SERVICE;
                } else if (serverTypeStr.equals("dev_sandbox")) {
                    serverMode = ServerMode.DEVELOPMENT_SANDBOX;
                } else {
                    SakashoSystem.log();
                }

                if (serverMode == null) {
                    throw new ConfigException("Unable to parse severType: " + serverTypeStr);
                }
                // This is set before decryption, so with serverType "production" and a bad
                // verifier the catch block sees PRODUCTION_SERVICE and shows no toast.
                instance.serverMode = serverMode;
                String plainVerifier;
                try {
                    plainVerifier = AesDecryptor.decrypt(verifier);
                } catch (GeneralSecurityException e) {
                    throw new ConfigException("Failed to decrypt verifier", e);
                }

                // An empty decrypted secret is rejected here, because it would otherwise become
                // the OAuth consumer secret.
                if (plainVerifier.length() == 0) {
                    throw new ConfigException("Consumer secret length is zero");
                }

                instance.appId = appId;
                instance.region = region;
                // The instance keeps ready false through the rest of the setup.
                instance.ready = false;
                instance.initializing = true;

                // This is null when the file is missing or unreadable as JSON; it is passed on to
                // loadDevelopmentHostConfig further down.
                JSONObject developmentJson = DebugConfig.readDebugConfig();
                // initialize DebugMode
                if ("release".equals("debug")) {
                    if (developmentJson == null) {
                        DebugConfig.hasDebugFile();
                    } else {
                        boolean debugEnabled = developmentJson
                                .optBoolean(
                                        "DebugLogEnabled", false);
                        boolean verboseEnabled = developmentJson
                                .optBoolean(
                                        "VerboseLogEnabled", false);
                    }
                } else {
                    DebugConfig.hasDebugFile();
                }
                SakashoSystem.log();

                if (region != Region.JP) {
                    SakashoSystem.log();
                } else {
                    CookieSyncManager.createInstance(context);
                    // preload constants
                    Resources res = context.getResources();
                    // getIdentifier returns 0 when the app defines no such string resource. In
                    // that case clientType is "sakasho-ad" and platformClientType is
                    // "sakasho-ad-android"; when the resource exists, both take its value.
                    int idType = res.getIdentifier("MobageSDKType", "string",
                            context.getPackageName());
                    if (idType > 0) {
                        Constants.platformClientType = Constants.clientType = res.getString(idType);
                    } else {
                        Constants.clientType = "sakasho-ad";
                        Constants.platformClientType = Constants.clientType + "-android";
                    }
                    // The version is taken from the app's string resource when one exists, and the
                    // built-in default is used otherwise.
                    int idVersion = res.getIdentifier("MobageSDKVersion", "string",
                            context.getPackageName());
                    if (idVersion > 0) {
                        Constants.sdkVersion = res.getString(idVersion);
                    } else {
                        Constants.sdkVersion = "1.79.0";
                    }

                    switch (region) {
                        case JP:
                            break;
                        default:
                            SakashoSystem.log();
                            break;
                    }

                    instance.deviceId = DeviceUuid.getInstance().getUuid(context).toString();
                    TelephonyManager manager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // A device without a telephony service has no operator name.
                    String operatorName = manager != null ? manager.getNetworkOperatorName() : null;
                    if (operatorName != null && operatorName.length() > 0) {
                        instance.carrierName = operatorName;
                    } else {
                        instance.carrierName = "unknown";
                    }
                    // Must run after instance creation because it writes into the instance's
                    // version fields.
                    instance.calcAppVersion(context);

                    instance.credentials = new Credentials();
                    instance.credentials.setAppIdAndSecret(sdkAppId, plainVerifier);
                    switch (region) {
                        case JP:
                            HostConfig hostConfig = new HostConfig();
                            hostConfig.setEnvironment(serverMode);
                            instance.hostConfigurator = hostConfig;
                            break;
                        default:
                            SakashoSystem.log();
                            break;
                    }

                    if (region != Region.JP && region != Region.KR) {
                        SakashoSystem.log();
                    } else {
                        instance.credentials.setAppIdAndSecret(sdkAppId, plainVerifier);
                    }

                    // show information
                    SakashoSystem.log();
                    SakashoSystem.log();
                    SakashoSystem.log();
                    SakashoSystem.log();
                    SakashoSystem.log();
                    SakashoSystem.log();

                    // Overrides are applied last, on top of the HostConfig set up above, and only
                    // for non-production modes with a debug JSON present.
                    DebugConfig.loadDevelopmentHostConfig(instance.hostConfigurator, region,
                        serverMode, developmentJson);

                    instance.ready = true;
                }
            } catch (ConfigException e) {
                SakashoSystem.log();
                // A ConfigException from before serverMode is parsed leaves it null, so the
                // toast also shows in that case.
                if (instance.serverMode != ServerMode.PRODUCTION_SERVICE) {
                    String message = "Failed to initialize AdSDK: " + e.getMessage();
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                // Dropping the instance makes this call return null, and lets the next call run
                // the whole setup again.
                instance = null;
            }
            SakashoSystem.log();
        }
        return instance;
    }

    /**
     * Reads the application's version code and version name.
     *
     * @param context Android context
     */
    private void calcAppVersion(Context context) {
        // The package name of the given context is the key for the PackageManager lookup.
        String packageName = context.getPackageName();
        SakashoSystem.log();

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            appVersionCode = appInfo.versionCode;
            appVersionName = appInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SakashoSystem.log();
        }
        SakashoSystem.log();
    }

    /**
     * Returns the device CPU ABI.
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        // Returns the value initialize stored in Constants; before initialize it is whatever
        // Constants already holds.
        return Constants.sdkVersion;
    }
}
