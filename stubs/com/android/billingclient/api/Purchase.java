// Stand-in for Google Play Billing: see BillingClient.
package com.android.billingclient.api;

public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final int purchaseState;
	private final String purchaseToken;

	Purchase(int purchaseState, String purchaseToken) {
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}

	public int getPurchaseState() { return purchaseState; }

	public String getPurchaseToken() { return purchaseToken; }

	/** The stand-in's flow takes no payload. */
	public String getDeveloperPayload() { return ""; }
}
