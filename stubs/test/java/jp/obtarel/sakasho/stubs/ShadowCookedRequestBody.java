// Stand-in for the native library sakasho (request body encoding): a Robolectric shadow doing the work in Java.
package jp.obtarel.sakasho.stubs;

import jp.obtarel.sakasho.core.http.CookedRequestBody;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CookedRequestBody.class)
public class ShadowCookedRequestBody {

    /** The stand-in server reads plain bodies: the bytes go as they are. */
    @Implementation
    protected byte[] cookRequest(byte[] data) {
        return data;
    }
}
