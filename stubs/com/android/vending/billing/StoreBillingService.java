/*
 * Stand-in for the store's billing service (the store app is not rebuilt here). A run registers
 * it with Robolectric for the intent BillingManager.bind() sends. It answers unpaid: details only
 * for the products of the catalogue its creator gives, nothing owned until a test's own call to
 * setOwned, and a buy intent that opens no real payment screen.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StoreBillingService extends IInAppBillingService.Stub {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Gson gson = new Gson();
    private final Context context;
    // product id -> price, in the order the creator gave them
    private final Map<String, String> catalogue;
    // product id -> purchase token
    private final Map<String, String> owned = new LinkedHashMap<>();

    public StoreBillingService(Context context, Map<String, String> catalogue) {
        this.context = context;
        this.catalogue = new LinkedHashMap<>(catalogue);
    }

    /** Marks a product of the catalogue as bought earlier. Only a test calls this. */
    public void setOwned(String productId) {
        owned.put(productId, UUID.randomUUID().toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (Map.Entry<String, String> product : catalogue.entrySet()) {
            if (wanted.contains(product.getKey())) {
                Map<String, String> json = new LinkedHashMap<>();
                json.put("productId", product.getKey());
                json.put("type", type);
                json.put("price", product.getValue());
                json.put("title", product.getKey());
                details.add(gson.toJson(json));
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** Owned products, unsigned: no INAPP_DATA_SIGNATURE_LIST. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String> product : owned.entrySet()) {
            Map<String, String> json = new LinkedHashMap<>();
            json.put("productId", product.getKey());
            json.put("purchaseToken", product.getValue());
            items.add(product.getKey());
            data.add(gson.toJson(json));
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
