package com.briletec.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.briletec.billing.BillingManager;
import com.briletec.billing.PurchaseInfo;
import com.briletec.billing.PurchaseRequest;
import com.briletec.masks.dialogs.PurchaseDialog;
import com.briletec.server.data.JsResult;
import com.briletec.server.listeners.CallListener;
import com.briletec.utils.CryptoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Buying a locked subcategory through the store stand-in, and the billing calls. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Maps product id to price in insertion order. It is shared by the tests, which may edit it
     * before passing it to App.registerStore.
     */
    private final Map<String, String> catalogue = new LinkedHashMap<>();

    @Before
    public void setUp() {
        // the billing calls run on the main thread, their results on its next turn
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These three prices are what the locked FACE row's dialog shows: $0.99 for the
        // subcategory, $1.99 for the category and $4.99 for all masks.
        catalogue.put("all_masks", "$4.99");
        catalogue.put("face_masks", "$1.99");
        catalogue.put("face_anti_aging", "$0.99");
    }

    @After
    public void tearDown() throws Exception {
        // This also runs after tests that called App.restart partway through.
        App.reset();
    }

    /** Opens FACE and taps its locked row: the store's prices come back as the purchase dialog. */
    private static Dialog tapLockedRow(FragmentActivity face) {
        // Row 2 is the locked row of category 0. Idling lets the store's price answer arrive
        // before the dialog fragment is looked up.
        App.tapRow(face, 2);
        App.idle();
        DialogFragment dialog = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag(PurchaseDialog.TAG);
        // Returns null when no PurchaseDialog fragment was added, which happens when the store
        // sells none of the FACE products.
        return dialog == null ? null : dialog.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void lockedRowOffersThreePrices() throws Exception {
        App.registerStore(catalogue);
        FragmentActivity face = (FragmentActivity) App.openCategory(0);
        Dialog dialog = tapLockedRow(face);

        // Each price view is matched to one catalogue entry: face_anti_aging for the subcategory,
        // face_masks for the category and all_masks for the whole set.
        assertEquals("$0.99", text(dialog, R.id.tv_sub_category_coast));
        assertEquals("$1.99", text(dialog, R.id.tv_category_coast));
        assertEquals("$4.99", text(dialog, R.id.tv_all_category_coast));
        assertEquals("Anti-aging masks", text(dialog, R.id.tv_sub_category_text));
        assertEquals("All face masks", text(dialog, R.id.tv_category_text));
        ImageView icon = dialog.findViewById(R.id.iv_sub_category_icon);
        assertEquals(R.drawable.purchase_face_2, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Closing without choosing must dismiss the dialog, start no buy flow (no intent-sender
        // request is recorded) and log the close event.
        dialog.findViewById(R.id.btn_close).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(face).getLastIntentSenderRequest());
        assertTrue(App.log("FlurryAgent").toString().contains("event Purchase dialog closed"));
    }

    @Test
    public void purchaseResultUnlocksOnlyWhenItsSignatureVerifies() throws Exception {
        App.registerStore(catalogue);
        FragmentActivity face = (FragmentActivity) App.openCategory(0);
        tapLockedRow(face).findViewById(R.id.ll_category).performClick();
        App.idle();

        // The buy flow is started with request code 1, and the results below are delivered under
        // that code.
        assertEquals(1, shadowOf(face).getLastIntentSenderRequest().requestCode);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"face_masks\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The signature extra is not one made by the app's key, so the purchase is logged as not
        // valid.
        shadowOf(face).callOnActivityResult(1, Activity.RESULT_OK, result);
        // A second result for the same code, cancelled and carrying no data, must be logged as a
        // cancellation. Both results are delivered before idleFor(500) lets their handling finish.
        shadowOf(face).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        App.idleFor(500);

        String log = App.log("FlurryAgent").toString();
        assertTrue(log.contains("event Purchase is not valid {productId=face_masks}"));
        assertTrue(log.contains("event Purchase cancelled"));
        ListView list = face.findViewById(R.id.lv_sub_categories);
        // The lock icon on row 2 stays visible, showing that the unverified purchase unlocked
        // nothing.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void storeAnswersOtherThanABuyIntentAreAlerted() throws Exception {
        App.registerStore(catalogue).setOwned("face_masks");
        FragmentActivity face = (FragmentActivity) App.openCategory(0);
        tapLockedRow(face).findViewById(R.id.ll_category).performClick();
        App.idle();
        assertEquals(face.getString(R.string.purchase_already_owned), alert());

        // a product the store doesn't sell
        catalogue.remove("face_anti_aging");
        App.restart();
        App.registerStore(catalogue);
        face = (FragmentActivity) App.openCategory(0);
        tapLockedRow(face).findViewById(R.id.ll_sub_category).performClick();
        App.idle();
        assertEquals(face.getString(R.string.connection_error), alert());
    }

    @Test
    public void noStoreOrNoProductsIsAlerted() throws Exception {
        // With no store registered, just opening the category raises the billing-unavailable
        // alert.
        Activity face = App.openCategory(0);
        assertEquals(face.getString(R.string.billing_unavailable), alert());

        App.restart();
        catalogue.clear();
        // Only a hair product is listed, so the details query returns none of the FACE products.
        // No dialog fragment is added, and tapLockedRow returns null.
        catalogue.put("hair_masks", "$1.99");
        App.registerStore(catalogue);
        face = App.openCategory(0);
        assertNull(tapLockedRow((FragmentActivity) face));
        assertEquals(face.getString(R.string.products_not_found), alert());
    }

    @Test
    public void billingCallsForACaller() throws Exception {
        StoreBillingService store = App.registerStore(catalogue);
        store.setOwned("face_masks");
        Activity launcher = App.launch();
        BillingManager billing = new BillingManager(launcher, null);
        // bind() is followed by idling so the service connection arrives before the direct calls
        // below.
        billing.bind();
        App.idle();

        ArrayList<PurchaseInfo> owned = billing.getPurchases(BillingManager.TYPE_INAPP);
        assertEquals(1, owned.size());
        assertEquals("face_masks", owned.get(0).getProductId());
        // With false, the call only asks for a buy intent. Because face_masks is owned, the
        // response is RESULT_ITEM_ALREADY_OWNED.
        assertEquals(BillingManager.RESULT_ITEM_ALREADY_OWNED,
                billing.purchase(BillingManager.TYPE_INAPP, "face_masks", false).getResponseCode());
        // With true, the call returns RESULT_OK and the owned face_masks purchase no longer shows
        // in getPurchases afterwards.
        PurchaseRequest request = billing.purchase(BillingManager.TYPE_INAPP, "face_masks", true);
        assertEquals(BillingManager.RESULT_OK, request.getResponseCode());
        assertTrue(billing.getPurchases(BillingManager.TYPE_INAPP).isEmpty());

        // two calls at once share one progress dialog
        final ArrayList<Object> results = new ArrayList<>();
        // super.onSuccess runs first so the base class's handling is kept; then the result object
        // is recorded, one entry per completed call.
        CallListener listener = new CallListener(launcher) {
            @Override
            public void onSuccess(JsResult result) {
                super.onSuccess(result);
                results.add(result.getObject());
            }
        };
        billing.getProducts(BillingManager.TYPE_INAPP, new ArrayList<>(Arrays.asList("all_masks")), listener);
        billing.getPurchases(BillingManager.TYPE_INAPP, listener);
        App.idle();
        assertEquals(2, results.size());
        // This counts every ProgressDialog ever shown. The two overlapping calls must produce
        // exactly one, and it must be dismissed once both have finished.
        long progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        assertEquals(1, progress);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        billing.unbind();

        // a listener built without an activity takes a failed call (no store bound) quietly
        Dialog latest = ShadowDialog.getLatestDialog();
        // This BillingManager is never bound, so the purchase fails. The check below shows the
        // failure opened no new dialog.
        new BillingManager(launcher, null).purchase(BillingManager.TYPE_INAPP, "face_masks", false, new CallListener(false));
        App.idle();
        assertEquals(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signatureCheckRefusesBadInput() throws Exception {
        // The key pair is generated fresh; "data" is signed with SHA1withRSA; the signature and
        // the encoded public key are both Base64 encoded with NO_WRAP.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("data".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        // The matching triple must verify. Each call after it changes one input (the data, the
        // signature, the key, or an empty signature), and each must return false rather than
        // throw.
        assertTrue(CryptoManager.verify(key, "data", signature));
        assertFalse(CryptoManager.verify(key, "changed", signature));
        assertFalse(CryptoManager.verify(key, "data", "c2lnbmF0dXJl"));
        assertFalse(CryptoManager.verify("YOUR_BASE64_BILLING_PUBLIC_KEY", "data", signature));
        assertFalse(CryptoManager.verify(key, "data", ""));
    }
}
