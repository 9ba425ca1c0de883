/*
 * Builds a MobageHttpClient from the AdSdk instance that AdSdk.initialize returns, using its
 * credentials, app id and version, SDK version, carrier and host configuration. The client's base
 * URL is set from the platform API host and the context is attached. A separate helper reports
 * whether the device has a connected network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.MobageHttpClient;
import jp.obtarel.sakasho.core.ad.network.lang.InvalidCredentialsConfigurationException;
import jp.obtarel.sakasho.core.ad.network.util.MobageRequestHelper;

public final class HttpClientFactory {
    /**
     * Rejected credentials come back as ConfigException("Credentials are invalid"). The base URL
     * and context are set only after construction succeeds.
     */
    public static MobageHttpClient createClient(Context context, boolean reCreate) throws ConfigException {
        AdSdk sdk = AdSdk.initialize(context);
        String host = sdk.hostConfigurator.getPfApiDomain();
        OAuthCredentials credentials = sdk.credentials.data;
        String appId = sdk.appId;
        String appVersionName = sdk.appVersionName;
        String sdkVersion = AdSdk.getSdkVersion();
        String carrierName = sdk.carrierName;
        MobageHttpClient client;
        try {
            client = new MobageHttpClient(credentials, null, 1, null, null, appId, appVersionName, sdkVersion, carrierName);
        } catch (InvalidCredentialsConfigurationException e) {
            SakashoSystem.isDebug();
            throw new ConfigException("Credentials are invalid");
        }
        String apiUrl = MobageRequestHelper.getAPIUrl(host, true, sdk.hostConfigurator);
        SakashoSystem.isDebug();
        client.setBaseURL(apiUrl);
        client.setContext(context);
        return client;
    }

    /**
     * Returns true only when a non-null context yields a ConnectivityManager whose active network
     * reports isConnected. A null context, a missing service or no active network all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetwork = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetwork = networkInfo.isConnected();
                }
            }
        }
        return isNetwork;
    }

}
