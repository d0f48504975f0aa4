/*
 * Decides when to prompt for an app rating, keeping a call counter and a rated flag in Settings.
 * After rate is called, the counter and the dialog are no longer touched.
 */
package com.briletec.masks.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.briletec.masks.dialogs.RateAppDialog;
import com.briletec.utils.Utils;

public final class Rater {
    private static final int SHOW_RATE = 5;
    private static final int SHOW_DELAY = 2000; // millis
    private static final int EXCLUDED_CATEGORY = 11;

    /**
     * With SHOW_RATE at 5, calls 5, 10, 15 and so on schedule the dialog 2000 ms later on the
     * calling thread's Looper.
     */
    public static void showRateDialog(final Context context) {
        final Settings settings = Settings.getInstance();
        if (!settings.isAlreadyRated()) {
            int counter = settings.getRateTimesCalled() + 1;

            settings.setRateTimesCalled(counter);
            settings.save();

            if (counter % SHOW_RATE == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(context);
                    }
                }, SHOW_DELAY);
            }
        }
    }

    /**
     * Gives category 11 until rated, 0 afterwards.
     */
    public static int getExcludedCategory() {
        return (Settings.getInstance().isAlreadyRated() ? 0 : EXCLUDED_CATEGORY);
    }

    /**
     * Checks isFinishing since the Activity may be closing when the delayed post runs.
     */
    private static void showDialog(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            if (!activity.isFinishing())
                RateAppDialog.show(context);
        }
    }

    /**
     * Saves the flag before opening the app so later showRateDialog calls do nothing.
     */
    public static void rate(Context context) {
        Settings settings = Settings.getInstance();
        settings.setAlreadyRated(true);
        settings.save();

        Utils.openApp(context);
    }
}
