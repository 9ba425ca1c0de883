// Stand-in for the native library sakasho (request signature): a Robolectric shadow doing the work in Java.
package jp.obtarel.sakasho.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SakashoRequest.class)
public class ShadowSakashoRequest {

    /** SHA-256 over the method, the path (with its reqid) and the raw body. */
    @Implementation
    protected byte[] generateRequestSignature(String httpMethod, String apiPath, byte[] body) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(httpMethod.getBytes(StandardCharsets.UTF_8));
        digest.update(apiPath.getBytes(StandardCharsets.UTF_8));
        if (body != null) digest.update(body);
        return digest.digest();
    }
}
