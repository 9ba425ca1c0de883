// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): the attribution service is not rebuilt.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

public final class Adjust {

    private Adjust() {
    }

    /** The attribution service would note the deep link; there is none here. */
    public static void appWillOpenUrl(Uri url, Context context) {
    }
}
