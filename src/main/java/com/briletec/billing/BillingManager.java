/*
 * Wraps the Google Play in-app billing service (AIDL interface, API version 3) to look up
 * products, list owned purchases and start purchases. bind() must run, and onConnected must fire,
 * before any query, because every call goes through billingService, which the connection callback
 * sets and clears. The synchronous methods make blocking remote calls and return null on failure.
 * The listener overloads run them on an AsyncTask, reporting null as an error and any other result
 * as a success to an OnCallListener.
 */
package com.briletec.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.briletec.server.data.JsResult;
import com.briletec.server.data.JsonSerializer;
import com.briletec.server.listeners.OnCallListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingManager {

	/**
	 * Values compared against the RESPONSE_CODE entry of the service bundles; 0 means success and
	 * every other value names a kind of failure.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	/**
	 * Passed as the API version argument on every service call.
	 */
	private static final int IAB_API_VERSION = 3;
	/**
	 * Item type strings passed as the type argument; one-time products and subscriptions are
	 * queried separately.
	 */
	public static final String TYPE_INAPP = "inapp";
	public static final String TYPE_SUBSCR = "subs";
	
	private final Context context;
	private final BillingListener billingListener;
	private IInAppBillingService billingService = null;
	/**
	 * Random payload attached to the latest buy intent; null until purchase() reaches
	 * getBuyIntent, and replaced on each purchase.
	 */
	private String devPayload = null;

	public BillingManager(Context context, BillingListener billingListener) {
		this.context = context;
		this.billingListener = billingListener;
	}

	public String getDevPayload() {
		return this.devPayload;
	}
	
	/**
	 * True only after the connection callback has delivered the binder and before a disconnect
	 * clears it.
	 */
	public boolean isInitialized() {
		return billingService != null;
	}
	
	/*
	 * 1) Binding to a Google Play service
	 */

	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes isInitialized() false, so unbind() will skip
			// unbindService afterwards.
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored before notifying, so the listener can issue queries from inside
			// onConnected.
			billingService = IInAppBillingService.Stub.asInterface(service);
			if (billingListener != null) {
				billingListener.onConnected();
			}
		}
	};

	public void bind() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Checks that the Play Store package resolves the bind intent; if nothing resolves,
		// bindService is never attempted and the error path below runs.
		List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		boolean bindSuccess = false;
		if (!infos.isEmpty()) {
			bindSuccess = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);	
		}
		
		// A true bindService result only means the bind was accepted; success arrives later,
		// asynchronously, through onServiceConnected.
		if ((!bindSuccess) && (billingListener != null)) {
			billingListener.onError();
		}
	}

	public void unbind() {
		// Skipped when no binder has arrived, so a bind that never connected is not unbound here.
		if (billingService != null) {
			context.unbindService(serviceConn);
		}
	}
	
	/*
	 * 2) Requesting in-app product details
	 */

	public ArrayList<ProductInfo> getProducts(String type, ArrayList<String> productIds) {
		// Stays null on a remote failure or a non-OK response code, which the async overload
		// reports as an error; an OK response gives a list, possibly empty.
		ArrayList<ProductInfo> products = null;
		Bundle queryParams = new Bundle();
		queryParams.putStringArrayList("ITEM_ID_LIST", productIds);
		Bundle detailsBundle;
		
		try {
			detailsBundle = billingService.getSkuDetails(IAB_API_VERSION, context.getPackageName(), type, queryParams);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			return products;
		}

		int response = detailsBundle.getInt("RESPONSE_CODE");
		if (response == RESULT_OK) {
			ArrayList<String> responseList = detailsBundle.getStringArrayList("DETAILS_LIST");
			products = new ArrayList<>();
			
			// Each entry is a JSON object string, deserialized into one ProductInfo.
			for (String thisResponse : responseList) {
				ProductInfo item = JsonSerializer.fromJson(thisResponse, ProductInfo.class);
				products.add(item);
			}
		}
		
		return products;
	}
	
	/*
	 * 3) Getting a list of owned in-app products
	 */

	public ArrayList<PurchaseInfo> getPurchases(String type) {
		ArrayList<PurchaseInfo> purchases = null;
		Bundle ownedItems;
		
		try {
			// A null continuation token asks for the first page, and no token is read back, so
			// only the results from this one call are listed.
			ownedItems = billingService.getPurchases(IAB_API_VERSION, context.getPackageName(), type, null);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			return purchases;
		}

		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == RESULT_OK) {
			ArrayList<String> purchaseProductList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			purchases = new ArrayList<>();
			
			// The three lists are parallel, so entry i of each belongs to the same purchase; when
			// the signature list is absent, every signature is null.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String signature = (signatureList != null) ? signatureList.get(i) : null;
				PurchaseInfo purchase = new PurchaseInfo(purchaseProductList.get(i), purchaseDataList.get(i), signature);
				purchases.add(purchase);
			}
		}
		
		return purchases;
	}
	
	/*
	 * 4) Sending a purchase request
	 */

	public PurchaseRequest purchase(String type, String productId, boolean consume) {
		PurchaseRequest request = null;
		
		try {
			// Only the first owned purchase whose id matches is consumed, and the loop then
			// breaks; consuming removes the owned copy, so the product can be bought again.
			if (consume) {
				ArrayList<PurchaseInfo> purchases = getPurchases(type);
				for (PurchaseInfo purchase : purchases) {
					if (purchase.getProductId().equals(productId)) {
						int response = billingService.consumePurchase(IAB_API_VERSION, context.getPackageName(), purchase.getData().getPurchaseToken());
						if (response == RESULT_OK) {
							// Pauses half a second after a successful consume; the method blocks
							// this thread, so it must run off the main thread, as the async
							// overload does.
							Thread.sleep(500);
						} else {
							// A failed consume aborts the purchase without requesting a buy
							// intent.
							return null;
						}
						
						break;
					}
				}
			}
				
			// A fresh UUID for each request, sent with the buy intent and readable afterwards
			// through getDevPayload().
			devPayload = UUID.randomUUID().toString();
			Bundle buyIntentBundle = billingService.getBuyIntent(IAB_API_VERSION, context.getPackageName(), productId, type, getDevPayload());

			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			IntentSender intentSender = null;
			
			// Only an OK response carries BUY_INTENT; otherwise the request keeps a null sender
			// along with the failing code.
			if (responseCode == RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				intentSender = pendingIntent.getIntentSender();
			}

			request = new PurchaseRequest(productId, responseCode, intentSender);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return request;
	}
	
	/*
	 * Async purchase methods
	 */

	public void getProducts(final String type, final ArrayList<String> productIds, OnCallListener listener) {
		// Runs the blocking lookup on a background thread and delivers the list, or an error for
		// null, to the listener.
		new BillingTask(listener) {
			@Override
			protected Object doInBackground(Void... params) {
				return getProducts(type, productIds);
			}
		}.execute();
	}
	
	public void getPurchases(final String type, OnCallListener listener) {
		new BillingTask(listener) {
			@Override
			protected Object doInBackground(Void... params) {
				return getPurchases(type);
			}
		}.execute();
	}
	
	public void purchase(final String type, final String productId, final boolean consume, OnCallListener listener) {
		new BillingTask(listener) {
			@Override
			protected Object doInBackground(Void... params) {
				return purchase(type, productId, consume);
			}
		}.execute();
	}

	/**
	 * Calls onStart on the UI thread before the background work. It then maps a null result to
	 * JsResult.connectionError(). Any other result goes to onSuccess, including a PurchaseRequest
	 * whose code is not OK. The listener must be non-null.
	 */
	private static abstract class BillingTask extends AsyncTask<Void, Void, Object> {

		private OnCallListener listener;
		
		public BillingTask(OnCallListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			listener.onStart();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				listener.onError(JsResult.connectionError());
			} else {
				listener.onSuccess(JsResult.fromObject(result));
			}
		}
		
	}
	
	/**
	 * Receives the bind outcome: onConnected once the binder arrives, and onError when no service
	 * resolves or bindService is refused.
	 */
	public interface BillingListener {
		public void onConnected();
		public void onError();
	}
	
}
