/*
 * Opens a URL in whichever app handles a VIEW intent for it, usually the browser.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
