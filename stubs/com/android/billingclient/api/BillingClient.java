// Stand-in for Google Play Billing 2.x, which is not served: it answers at once, sells each SKU at PRICE,
// keeps acknowledged purchases as history, and its flow ends unpaid unless a test calls setNextFlowOutcome.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	private static final String PRICE = "0,99 €";
	private static int nextResponseCode = BillingResponseCode.USER_CANCELED;
	private static int nextPurchaseState;

	private final Map<String, String> unacknowledgedSkus = new HashMap<>();
	private final SharedPreferences history;
	private final PurchasesUpdatedListener listener;

	private BillingClient(Builder builder) {
		history = builder.context.getSharedPreferences("billing_stand_in_history", Context.MODE_PRIVATE);
		listener = builder.listener;
	}

	/** For tests only: the next billing flow ends with this code and, when OK, a purchase in this state. */
	public static void setNextFlowOutcome(int responseCode, int purchaseState) {
		nextResponseCode = responseCode;
		nextPurchaseState = purchaseState;
	}

	public static Builder newBuilder(Context context) { return new Builder(context); }

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) { this.context = context; }

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() { return this; }

		public BillingClient build() { return new BillingClient(this); }
	}

	private static BillingResult result(int responseCode) { return new BillingResult(responseCode, ""); }

	/**
	 * Reports OK at once, unlike Play, which connects in the background and reports later.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<>();
		// Prices every SKU asked for, even ones Play would leave out.
		for (String sku : params.skus) {
			details.add(new SkuDetails(sku, PRICE));
		}
		responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
	}

	public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
		List<PurchaseHistoryRecord> records = new ArrayList<>();
		for (Map.Entry<String, ?> entry : history.getAll().entrySet()) {
			records.add(new PurchaseHistoryRecord(entry.getKey(), (Long) entry.getValue()));
		}
		responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult outcome = result(nextResponseCode);
		List<Purchase> purchases = null;
		if (nextResponseCode == BillingResponseCode.OK) {
			String token = UUID.randomUUID().toString();
			unacknowledgedSkus.put(token, params.skuDetails.getSku());
			purchases = Collections.singletonList(new Purchase(nextPurchaseState, token));
		}
		nextResponseCode = BillingResponseCode.USER_CANCELED;
		// Calls the listener before returning and always returns OK, whereas Play opens its
		// purchase screen and calls the listener after the user acts.
		listener.onPurchasesUpdated(outcome, purchases);
		return result(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		String sku = unacknowledgedSkus.remove(params.purchaseToken);
		if (sku != null) {
			history.edit().putLong(sku, System.currentTimeMillis()).apply();
		}
		responseListener.onAcknowledgePurchaseResponse(result(sku != null ? BillingResponseCode.OK : 8 /* item not owned */));
	}
}
