package com.briradex.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases: the items the server offers (VIP subscriptions and products), the one the
 * user means to buy, and what the store's billing reports back (prices, owned items).
 */
public class StoreManager {

	/** One item on sale, as the server lists it. */
	public static class StorePurchasable {
		/** The Google Play SKU. */
		public String gp_sku;
		public String name;
		public String description;
		/** The price in the user's currency, as the store formats it; empty until known. */
		public String localPrice = "";
		public boolean is_subscription;
		public boolean is_product;
	}

	EngineController engine;

	/** The items the server offered, which get the store's prices. */
	final List<StorePurchasable> purchasables = new ArrayList<StorePurchasable>();
	/** What the user chose to buy (or gift), kept until the purchase is reported. */
	StorePurchasable intendedPurchase;

	public StoreManager(EngineController engine) {
		this.engine = engine;
	}

	public void setIntendedPurchase(StorePurchasable purchasable) {
		this.intendedPurchase = purchasable;
	}

	public StorePurchasable getIntendedPurchase() {
		return intendedPurchase;
	}

	/** Remembers the item and starts the store's purchase flow for it. */
	public void attemptPurchase(StorePurchasable purchasable) {
		if (purchasable == null) {
			return;
		}
		SmartLog.log("StoreManager attemptPurchase sku: " + purchasable.gp_sku);
		setIntendedPurchase(purchasable);
		engine.actionResolver.attemptPurchase(purchasable);
	}

	/** Keeps the items the server offers and asks the store for their prices (each subscription, then the products). */
	public void getPrices(List<StorePurchasable> items) {
		ArrayList<String> products = new ArrayList<String>();
		// Locked because onPricesFound fills in prices from the platform thread.
		synchronized (purchasables) {
			// Items are appended, so a repeated call keeps the earlier entries as well.
			purchasables.addAll(items);
		}
		for (StorePurchasable p : items) {
			// Each subscription is asked for on its own with an empty product list; all products
			// go in one request with no subscription SKU.
			if (p.is_subscription) {
				engine.actionResolver.getSkuPrices(p.gp_sku, new ArrayList<String>());
			} else {
				products.add(p.gp_sku);
			}
		}
		// No product request is made when every item is a subscription.
		if (!products.isEmpty()) {
			engine.actionResolver.getSkuPrices(null, products);
		}
	}

	/**
	 * The store's prices, SKU to formatted local price; null when the store found none. Each offered
	 * item gets its price (platform thread, hence synchronized) and the VIP popups show them.
	 */
	public void onPricesFound(Map<String, String> foundPrices) {
		if (foundPrices == null) {
			SmartLog.log("StoreManager onPricesFound: no prices");
			return;
		}
		synchronized (purchasables) {
			for (StorePurchasable p : purchasables) {
				// Items the store did not price keep their previous localPrice ("" until first
				// known).
				if (foundPrices.containsKey(p.gp_sku)) {
					p.localPrice = foundPrices.get(p.gp_sku);
				}
			}
		}
		// The UI refresh runs after the lock is released.
		engine.game.refreshVipUiPrices();
	}

	/**
	 * The store reports an item the user owns (bought now or earlier and not yet handled); the
	 * server is told, and grants what it stands for.
	 * Consumable products are consumed so they can be bought again, which ends the platform's block on
	 * inventory queries taken while the item was unhandled; the purchase is logged.
	 */
	public void onFoundInventoryItemGooglePlay(String sku, String developerPayload, String orderId,
			boolean isSubscription, boolean consumable, String token) {
		SmartLog.log("StoreManager onFoundInventoryItemGooglePlay sku: " + sku + " order: " + orderId
				+ " subscription: " + isSubscription + " consumable: " + consumable);
		// Cleared only when the reported SKU is the chosen one; earlier owned items leave the
		// choice in place.
		if (intendedPurchase != null && sku != null && sku.equals(intendedPurchase.gp_sku)) {
			intendedPurchase = null;
		}
		engine.netManager.registerPurchase(sku, orderId, token);
		if (consumable) {
			// Consumed before the block is released.
			engine.actionResolver.consumeProduct(sku);
			engine.actionResolver.releasePreconsumeBlockGP();
		}
	}
}
