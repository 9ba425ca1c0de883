// Stand-in for the native library sakasho (response verification): a Robolectric shadow doing the work in Java.
package jp.obtarel.sakasho.stubs;

import java.util.Arrays;
import java.util.Base64;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CookedResponseDelegate.class)
public class ShadowCookedResponseDelegate {

    @Implementation
    protected static boolean initializeNative() {
        return true;
    }

    /**
     * When asked to verify, the reqid the response carries must be the request's own; the body goes on as it is.
     */
    @Implementation
    protected byte[] cookResponse(byte[] original, byte[] responseHeaderReqid, String base64EncodedRequestReqid,
            String base64EncodedRequestSignature, boolean shouldVerify) throws InvalidResponseException {
        if (shouldVerify) {
            byte[] requestReqid = base64EncodedRequestReqid == null ? null : Base64.getDecoder().decode(base64EncodedRequestReqid);
            if (requestReqid == null || !Arrays.equals(requestReqid, responseHeaderReqid)) {
                throw new InvalidResponseException("reqid of the response does not match the request");
            }
        }
        return original;
    }
}
