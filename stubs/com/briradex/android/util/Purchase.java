// Stand-in for the billing helper's purchase: only ever made for an item a test marked owned.
package com.briradex.android.util;

/**
 * Holds a purchase with fixed data: the order ID and token are built from the SKU, the payload and
 * signature are empty, and the state is always 0.
 */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String orderId;
	private final String token;
	private final String developerPayload;
	private final String signature;
	private final int purchaseState;

	Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
		this.orderId = "test-order-" + sku;
		this.token = "test-token-" + sku;
		this.developerPayload = "";
		this.signature = "";
		this.purchaseState = 0; // purchased
	}

	String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
