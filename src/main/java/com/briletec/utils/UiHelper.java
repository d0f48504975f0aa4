package com.briletec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

public final class UiHelper {

    // One progress dialog at a time, as CallListener counts its calls across listeners
    private static ProgressDialog progressDialog = null;

    public static void showAlert(Activity activity, int messageRes) {
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showProgress(Activity activity) {
        progressDialog = ProgressDialog.show(activity, null, null, true);
    }

    /**
     * Dismisses the progress dialog that showProgress opened last, if any; one is shown at a time.
     */
    public static void dismissProgress(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
