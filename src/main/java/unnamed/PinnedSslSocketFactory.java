package unnamed;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.TrustManager;

import com.loopj.android.http.MySSLSocketFactory;

public class PinnedSslSocketFactory extends MySSLSocketFactory
{
    private static final String TAG = "bo";

    public PinnedSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException
    {
        // The parent constructor builds sslContext; it is re-initialised here so only
        // KeyStoreTrustManager decides trust, with default key managers and random source.
        super(truststore);

        KeyStoreTrustManager myTrustManager = new KeyStoreTrustManager(truststore);
        sslContext.init(null, new TrustManager[] { myTrustManager }, null);
    }
}
