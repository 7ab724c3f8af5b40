/*
 * Checks the remove-ads screen against the billing stub. The stub's static setNextFlowOutcome
 * picks how each tap ends, and the result is read from the latest dialog or toast and from the
 * isInappPurchased preference. The price on the button comes from the stub's fixed PRICE.
 */
package com.cysara.saintrosairecatholique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	/**
	 * JUnit makes a new test instance per method, so each test gets its own freshly set up
	 * activity.
	 */
	private final PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);

	private static Button button(Activity activity) {
		return activity.findViewById(R.id.btnBuyAddon1);
	}

	private boolean purchased() {
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isInappPurchased", false);
	}

	/**
	 * Sets one outcome, taps the purchase card and returns the newest dialog's message; the stub
	 * falls back to a cancel after every flow, so each tap needs its own call.
	 */
	private String buy(int responseCode, int purchaseState) {
		BillingClient.setNextFlowOutcome(responseCode, purchaseState);
		activity.findViewById(R.id.cardPurchase).performClick();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void showsTheOfferWithItsPrice() {
		assertEquals("Acheter maintenant 0,99 €", button(activity).getText().toString());
		assertTrue(button(activity).isEnabled());
	}

	@Test
	public void buyingHandlesEachOutcome() {
		// With no outcome set, the stub's flow ends as USER_CANCELED, which is expected to give
		// only a toast.
		activity.findViewById(R.id.cardPurchase).performClick();
		assertEquals("Purchase cancelled!", ShadowToast.getTextOfLatestToast());
		assertFalse(purchased());
		assertEquals("Pardon! Paiement en attente!", buy(BillingResponseCode.OK, PurchaseState.PENDING));
		assertFalse(purchased());
		// A state of 0 is neither PURCHASED nor PENDING, so the purchase is expected to fail.
		assertEquals("Pardon! Incapable d'acheter!", buy(BillingResponseCode.OK, 0));
		// Tapping the button with ITEM_ALREADY_OWNED set is expected to store the purchase and
		// disable the button.
		BillingClient.setNextFlowOutcome(BillingResponseCode.ITEM_ALREADY_OWNED, 0);
		button(activity).performClick();
		assertEquals("Vous avez déjà acheté!", button(activity).getText().toString());
		assertFalse(button(activity).isEnabled());
		assertTrue(purchased());

		assertEquals("Toutes nos félicitations! Vous ne verrez aucune annonce!", buy(BillingResponseCode.OK, PurchaseState.PURCHASED));
		assertTrue(purchased());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog hands button clicks to its listener through a handler message, so the looper
		// must run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// A new activity is expected to find the earlier purchase and start with the button
		// disabled.
		Button again = button(Robolectric.setupActivity(PurchaseActivity.class));
		assertEquals("Vous avez déjà acheté!", again.getText().toString());
		assertFalse(again.isEnabled());
	}

	@Test
	public void leavesWithUpOrBackCancelled() {
		// Up must report RESULT_CANCELED when nothing was bought in this activity.
		activity.onSupportNavigateUp();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
