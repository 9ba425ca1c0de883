package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.loopj.android.http.MySSLSocketFactory;

public class PinnedSslSocketFactory extends MySSLSocketFactory
{
    // The parent's own context is not reachable from this package, so sockets are made from this one.
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public PinnedSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException
    {
        // The parent constructor builds its own context; sslContext is initialised here so only
        // KeyStoreTrustManager decides trust, with default key managers and random source.
        super(truststore);

        KeyStoreTrustManager myTrustManager = new KeyStoreTrustManager(truststore);
        sslContext.init(null, new TrustManager[] { myTrustManager }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }
}
