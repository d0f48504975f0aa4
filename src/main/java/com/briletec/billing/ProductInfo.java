package com.briletec.billing;

/**
 * One entry of the store's DETAILS_LIST, read from its JSON by JsonSerializer.
 */
public class ProductInfo {

	private String price = null;

	public String getPrice() {
		return price;
	}

}
