/*
 * Opens this app's listing in the store through a market: URI built from whatever package name the
 * app runs under.
 */
package com.briletec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Utils {

    /**
     * Opens this app's page in the store.
     */
    public static void openApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

}
