/*
 * Asks the user to rate the app with a positive and a negative button, and logs display, rating
 * and close events. The positive button marks the dialog as rated, dismisses it and opens rating
 * through Rater. The negative button cancels, which also dismisses. onDismiss logs a close event
 * only while the rated flag is still false.
 */
package com.briletec.masks.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briletec.controls.ButtonEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Rater;
import com.briletec.utils.FlurryUtils;

public class RateAppDialog extends DialogFragment {

    private ButtonEx btnPositive = null;
    private ButtonEx btnNegative = null;
    private boolean isRated = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_rate_app);

        btnPositive = (ButtonEx) dialog.findViewById(R.id.btn_positive);
        btnNegative = (ButtonEx) dialog.findViewById(R.id.btn_negative);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismissing so the onDismiss check sees it.
                isRated = true;
                getDialog().dismiss();
                FlurryUtils.logFlurryEvent("Rate dialog rated");
                Rater.rate(getActivity());
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also dismisses, so onDismiss logs the close event.
                getDialog().cancel();
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isRated) {
            FlurryUtils.logFlurryEvent("Rate dialog closed");
        }
        super.onDismiss(dialog);
    }

    public static void show(final Context context) {
        if (context instanceof FragmentActivity) {
            FlurryUtils.logFlurryEvent("Rate dialog displayed");
            RateAppDialog dlg = new RateAppDialog();
            try {
                // Showing after the activity saved its state throws IllegalStateException; it is
                // caught and no dialog appears.
                dlg.show(((FragmentActivity) context).getSupportFragmentManager(), "RateAppDialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
