/*
 * Builds an AsyncHttpClientAdapter whose HTTPS trust comes from the given BKS key store bytes,
 * opened with KEYSTORE_PASSWORD. HTTPS on port 443 goes through PinnedSslSocketFactory. Plain HTTP
 * on port 80 is registered only in debug builds; otherwise http URLs have no scheme.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import jp.obtarel.sakasho.core.SakashoSystem;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class LegacyHttpClientFactory extends HttpApiFactory
{
    /**
     * Overwritten on each call, since every call builds a fresh client.
     */
    private HttpApi httpClient;

    @Override
    public final HttpApi createHttpClient(Context context, byte[] keyStoreData)
        throws KeyManagementException, UnrecoverableKeyException,
               NoSuchAlgorithmException, KeyStoreException,
               CertificateException, IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(keyStoreData);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Wrong password or bad bytes make load throw, and the exception reaches the caller.
        keyStore.load(in, KEYSTORE_PASSWORD);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("https", new PinnedSslSocketFactory(keyStore), 443));
        if(SakashoSystem.isDebugBuild()){
            // デバッグ用に http も許可しておく
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        }

        AsyncHttpClient client = new AsyncHttpClient(registry);
        httpClient = new AsyncHttpClientAdapter(client);

        return httpClient;
    }
}
