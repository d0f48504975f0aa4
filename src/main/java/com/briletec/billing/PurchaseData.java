package com.briletec.billing;

/**
 * The store's INAPP_PURCHASE_DATA JSON, read by JsonSerializer.
 */
public class PurchaseData {

	private String productId = null;
	private String purchaseToken = null;

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

}
