/*
 * Holds one purchase as raw JSON purchase data plus its signature, built from a purchase-result
 * Intent or from the owned-purchase lists. getData() parses the JSON into PurchaseData and caches
 * it, and the product id falls back to that parsed data when none was given.
 */
package com.briletec.billing;

import android.content.Intent;
import android.text.TextUtils;

import com.briletec.server.data.JsonSerializer;
import com.briletec.utils.CryptoManager;

public class PurchaseInfo {

	private String productId = null;
	private String dataString = null;
	private String signature = null;
	private int responseCode = BillingManager.RESULT_OK;
	private PurchaseData data = null;

	public PurchaseInfo(Intent intent) {
		// A missing RESPONSE_CODE keeps the RESULT_OK default; productId stays null, so
		// getProductId() reads it from the parsed data.
		responseCode = intent.getIntExtra("RESPONSE_CODE", responseCode);
		dataString = intent.getStringExtra("INAPP_PURCHASE_DATA");
		signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
	}
	
	public PurchaseInfo(String productId, String dataString, String signature) {
		this.productId = productId;
		this.dataString = dataString;
		this.signature = signature;
	}

	public String getProductId() {
		if (!TextUtils.isEmpty(productId)) {
			return productId;
		}
		
		return getData() != null ? getData().getProductId() : null;
	}
	
	public String getDataString() {
		return dataString;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public int getResponseCode() {
		return responseCode;
	}

	public PurchaseData getData() {
		// Parses only for an OK result with non-empty data; a parsed object is reused, while a
		// null result is retried on later calls.
		if ((data == null) && (responseCode == BillingManager.RESULT_OK) && (!TextUtils.isEmpty(dataString))) {
			data = JsonSerializer.fromJson(dataString, PurchaseData.class);
		}
		
		return data;
	}
	
	public boolean verify(String publicKey) {
		return CryptoManager.verify(publicKey, dataString, signature);
	}
	
}
