/*
 * Carries the outcome of a buy-intent request: the response code and, only when that code was
 * RESULT_OK, the IntentSender that opens the purchase screen.
 */
package com.briletec.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class PurchaseRequest {

	private String productId = null;
	private int responseCode = BillingManager.RESULT_OK;
	private IntentSender intentSender = null;
	
	public PurchaseRequest(String productId, int responseCode, IntentSender intentSender) {
		this.productId = productId;
		this.responseCode = responseCode;
		this.intentSender = intentSender;
	}

	public String getProductId() {
		return productId;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public IntentSender getIntentSender() {
		return intentSender;
	}
	
	/**
	 * Starts the purchase flow, whose result returns to the activity's onActivityResult with
	 * requestCode; a send failure is only printed. Check getResponseCode() first, since the sender
	 * is null on failure.
	 */
	public void send(Activity activity, int requestCode) {
		try {
			activity.startIntentSenderForResult(getIntentSender(), requestCode, new Intent(), 0, 0, 0);			
		} catch (IntentSender.SendIntentException ex) {
			ex.printStackTrace();
		}
	}
	
}
