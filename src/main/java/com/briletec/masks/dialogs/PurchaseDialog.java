/*
 * Shows a purchase dialog with three priced options (the sub-category, its parent category and all
 * masks) plus a close button, and reports the chosen product id to a listener. The static show
 * method logs a display event, builds the fragment and passes everything in through setters.
 * onSaveInstanceState stores those values, and onCreateDialog reads them back before filling the
 * views. Each option row carries its product id as a view tag, and one click listener serves all
 * four views. A close event is logged on dismissal only when no purchase was chosen first.
 */
package com.briletec.masks.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletec.controls.ButtonEx;
import com.briletec.masks.R;
import com.briletec.masks.model.Category;
import com.briletec.utils.FlurryUtils;

public class PurchaseDialog extends DialogFragment {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateDialog.
     */
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SUB_CATEGORY = "subCategory";
    private static final String KEY_CURRENT_POSITION = "currentPosition";
    private static final String KEY_PRODUCT_COASTS = "productCoasts";

    public static final String TAG = "PurchaseDialog";

    private Category category = null;
    private Category subCategory = null;
    private int currentPosition = 0;
    private String[] productCoasts = null;

    private LinearLayout llSubCategory = null;
    private LinearLayout llCategory = null;
    private LinearLayout llAllCategory = null;
    private TextView tvSubCategoryText = null;
    private TextView tvCategoryText = null;
    private TextView tvSubCategoryCoast = null;
    private TextView tvCategoryCoast = null;
    private TextView tvAllCategoryCoast = null;
    private ImageView ivSubCategoryIcon = null;
    private ButtonEx btnClose = null;

    private DialogListener dialogListener = null;
    /**
     * Set by the click listener before dismissing, so onDismiss skips the close event.
     */
    private boolean isPurchase = false;

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    public void setProductCoasts(String[] productCoasts) {
        this.productCoasts = productCoasts;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_purchase);

        // A recreated fragment starts with its fields at their defaults, so the values are
        // restored from the bundle here before any view uses them.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable(KEY_CATEGORY);
            subCategory = (Category) savedInstanceState.getSerializable(KEY_SUB_CATEGORY);
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
            productCoasts = savedInstanceState.getStringArray(KEY_PRODUCT_COASTS);
        }

        llSubCategory = (LinearLayout) dialog.findViewById(R.id.ll_sub_category);
        llCategory = (LinearLayout) dialog.findViewById(R.id.ll_category);
        llAllCategory = (LinearLayout) dialog.findViewById(R.id.ll_all_category);

        tvSubCategoryText = (TextView) dialog.findViewById(R.id.tv_sub_category_text);
        tvCategoryText = (TextView) dialog.findViewById(R.id.tv_category_text);

        tvSubCategoryCoast = (TextView) dialog.findViewById(R.id.tv_sub_category_coast);
        tvCategoryCoast = (TextView) dialog.findViewById(R.id.tv_category_coast);
        tvAllCategoryCoast = (TextView) dialog.findViewById(R.id.tv_all_category_coast);

        ivSubCategoryIcon = (ImageView) dialog.findViewById(R.id.iv_sub_category_icon);

        btnClose = (ButtonEx) dialog.findViewById(R.id.btn_close);

        // Both categories and the price array are dereferenced here, so they must already be set.
        tvSubCategoryText.setText(subCategory.getPurchaseName());
        tvCategoryText.setText(category.getPurchaseName());

        // Prices are ordered: all categories, category, sub-category
        if (productCoasts.length == 3) {
            // With any other number of prices the price views keep their layout text.
            tvSubCategoryCoast.setText(productCoasts[2]);
            tvCategoryCoast.setText(productCoasts[1]);
            tvAllCategoryCoast.setText(productCoasts[0]);
        }

        TypedValue typedValue = new TypedValue();
        // The theme attribute holds a format string for a drawable name; the position is
        // substituted into it and the name is looked up among this package's drawables, e.g. a
        // pattern ending in %d with position 3 yields a name ending in 3.
        if (getActivity().getTheme().resolveAttribute(R.attr.subCategoryPurchaseIcon, typedValue, true)) {
            String subCategoryIconName = String.format(typedValue.coerceToString().toString(), currentPosition);
            int resId = getResources().getIdentifier(subCategoryIconName, "drawable", getActivity().getPackageName());
            ivSubCategoryIcon.setImageResource(resId);
        }

        // Tags carry the product id the click listener reads; the fixed id stands for all masks.
        llSubCategory.setTag(subCategory.getProductId());
        llCategory.setTag(category.getProductId());
        llAllCategory.setTag("all_masks");
        // An empty tag marks the close button, which the listener only dismisses.
        btnClose.setTag("");

        llSubCategory.setOnClickListener(purchaseClickListener);
        llCategory.setOnClickListener(purchaseClickListener);
        llAllCategory.setOnClickListener(purchaseClickListener);
        btnClose.setOnClickListener(purchaseClickListener);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal through an option row has already set isPurchase, so only closing without
        // buying is logged.
        if (!isPurchase) {
            FlurryUtils.logFlurryEvent("Purchase dialog closed",
                                       new String[]{"Category name", category.getName()});
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CATEGORY, category);
        outState.putSerializable(KEY_SUB_CATEGORY, subCategory);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putStringArray(KEY_PRODUCT_COASTS, productCoasts);
    }

    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view wired to this listener had a tag set in onCreateDialog.
            String productId = view.getTag().toString();
            if (!TextUtils.isEmpty(productId)) {
                FlurryUtils.logFlurryEvent("Purchase category",
                                           new String[]{"productId", productId});
                // The flag is set before the listener call and the dismiss below, so onDismiss
                // sees it.
                isPurchase = true;
                dialogListener.onPurchase(productId);
            }
            // Every click closes the dialog, purchase or not.
            getDialog().dismiss();
        }
    };

    public interface DialogListener {
        void onPurchase(final String productId);
    }

    public static void show(final Context context, final Category category, final Category subCategory, final int currentPosition,
                            final String[] productCoasts, final DialogListener dialogListener) {
        // Without a FragmentActivity or prices, nothing is shown and nothing is logged.
        if (context instanceof FragmentActivity && productCoasts != null) {
            FlurryUtils.logFlurryEvent("Purchase dialog displayed",
                                       new String[]{"Category name", category.getName()});
            PurchaseDialog dialog = new PurchaseDialog();
            dialog.setCategory(category);
            dialog.setSubCategory(subCategory);
            dialog.setCurrentPosition(currentPosition);
            dialog.setProductCoasts(productCoasts);
            dialog.setDialogListener(dialogListener);
            // FragmentManager throws IllegalStateException when showing after the activity has
            // saved its state; the exception is caught, so the call just shows no dialog.
            try {
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
