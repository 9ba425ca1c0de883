// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): the attribution service is not rebuilt.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final List<Uri> openedUrls = new ArrayList<Uri>();

    private Adjust() {
    }

    /** The attribution service would note the deep link; the stand-in keeps it, in order, for the host to read. */
    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    /**
     * This method is not part of the Adjust SDK; it returns a copy.
     */
    public static synchronized List<Uri> openedUrls() {
        return new ArrayList<Uri>(openedUrls);
    }
}
