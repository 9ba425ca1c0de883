/*
 * Lazily creates one process-wide factory chosen by Android version; subclasses build an HttpApi
 * from key store bytes. The first instance is kept, so later calls return the same factory.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import jp.obtarel.sakasho.core.SakashoSystem;

public abstract class HttpApiFactory
{
    private static HttpApiFactory instance;

    public static HttpApiFactory getInstance()
    {
        if(instance == null){

	        // The comparison is strict: API level 21 itself gets LegacyHttpClientFactory, and 22
	        // gets LollipopHttpClientFactory.
	        if (Build.VERSION_CODES.LOLLIPOP < android.os.Build.VERSION.SDK_INT) {
	        	SakashoSystem.isLogEnabled();
	            instance = new LollipopHttpClientFactory();
	        } else {
	        	SakashoSystem.isLogEnabled();
	            instance = new LegacyHttpClientFactory();
	        }
        }
        return instance;
    }

    /**
     * Password that subclasses use to open the key store bytes passed to createHttpClient.
     */
    protected static final char[] KEYSTORE_PASSWORD = "<keystore-password>".toCharArray();

    public abstract HttpApi createHttpClient(Context context, byte[] keyStoreData)
        throws KeyManagementException, UnrecoverableKeyException,
               NoSuchAlgorithmException, KeyStoreException,
               CertificateException, IOException;
}
