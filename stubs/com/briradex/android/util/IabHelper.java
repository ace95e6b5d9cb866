// Stand-in for the Google Play billing helper: setup succeeds, inventories hold only what a test marked owned,
// every purchase ends unpaid, prices only where a test set one. Listeners are called at once, on the calling thread.
package com.briradex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	// Play Billing response codes used here.
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// sku -> item type, for items a test marked owned (shared by every helper).
	private static final Map<String, String> ownedForTest = new LinkedHashMap<String, String>();
	// sku -> formatted price, for items a test gave a price (shared by every helper).
	private static final Map<String, String> pricesForTest = new LinkedHashMap<String, String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context context;
	private boolean setupDone;
	private final Map<String, String> latestPrices = new LinkedHashMap<String, String>();

	public IabHelper(Context context) {
		this.context = context;
	}

	/**
	 * For tests only (nothing in the app calls it): later inventories hold a purchased item for sku, of
	 * itemType ITEM_TYPE_INAPP or ITEM_TYPE_SUBS, until it is consumed.
	 */
	public static void markOwnedForTest(String itemType, String sku) {
		synchronized (ownedForTest) {
			ownedForTest.put(sku, itemType);
		}
	}

	/** For tests only (nothing in the app calls it): the store reports price for sku from now on. */
	public static void setPriceForTest(String sku, String price) {
		synchronized (pricesForTest) {
			pricesForTest.put(sku, price);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Setup succeeds at once here, with no billing service bound.
		setupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Reports billing unavailable here, where the real helper throws IllegalStateException.
		if (!setupDone) {
			listener.onQueryInventoryFinished(
					new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing helper is not set up."), null);
			return;
		}
		Inventory inventory = new Inventory();
		synchronized (ownedForTest) {
			for (Map.Entry<String, String> entry : ownedForTest.entrySet()) {
				inventory.addPurchase(new Purchase(entry.getValue(), entry.getKey()));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// No purchase screen opens; the listener hears a user cancel at once.
		endUnpaid(listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		endUnpaid(listener);
	}

	private void endUnpaid(OnIabPurchaseFinishedListener listener) {
		if (listener != null) {
			listener.onIabPurchaseFinished(
					new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed: nothing is paid here."),
					null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = false;
		if (purchase != null) {
			synchronized (ownedForTest) {
				owned = ownedForTest.remove(purchase.getSku()) != null;
			}
		}
		IabResult result = owned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
		if (listener != null) {
			listener.onConsumeFinished(purchase, result);
		}
	}

	/** No store to ask: finds the prices a test set for subsItem and inappItems. */
	public void getPricesDev2(String packageName, String subsItem, ArrayList<String> inappItems) {
		ArrayList<String> skus = new ArrayList<String>(inappItems);
		skus.add(subsItem);
		synchronized (pricesForTest) {
			for (String sku : skus) {
				if (pricesForTest.containsKey(sku)) {
					latestPrices.put(sku, pricesForTest.get(sku));
				}
			}
		}
	}

	/** The prices found so far, SKU to price; null when none was found. */
	public Map<String, String> getLatestPriceWrappers() {
		synchronized (pricesForTest) {
			return latestPrices.isEmpty() ? null : new LinkedHashMap<String, String>(latestPrices);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; the real helper returns true for its own request code.
		return false;
	}

	public void dispose() {
		setupDone = false;
		context = null;
	}
}
