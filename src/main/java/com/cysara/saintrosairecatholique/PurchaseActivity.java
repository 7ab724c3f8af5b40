/*
 * Sells a single one-time in-app product that removes ads, using the Play Billing library.
 * onCreate binds the button and the card to buyAddOn1 and then opens the billing connection. When
 * setup succeeds, queryPurChaseStatus loads the product details, keeps them in mSkuDetail1 and
 * shows the price. Only after that does it read the purchase history, which disables the button
 * and saves the purchased flag through Funcs if the product was bought before. Results of a new
 * purchase arrive in onPurchasesUpdated. There, completed purchases are acknowledged and the saved
 * flag is updated for each outcome.
 */
package com.cysara.saintrosairecatholique;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cysara.saintrosairecatholique.utils.Funcs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	/**
	 * Product id used both to request the product details and to match entries in the purchase
	 * history.
	 */
	static final String SKU_ADDON1 = "saint_rosaire_remove_ads";
	Button btnBuyAddon1;
	private BillingClient mBillingClient;
	/**
	 * Stays null until the details query returns this product. buyAddOn1 treats null as "not
	 * ready" and does nothing.
	 */
	private SkuDetails mSkuDetail1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		getSupportActionBar().setTitle("Supprimer les publicités");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		btnBuyAddon1 = findViewById(R.id.btnBuyAddon1);
		btnBuyAddon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAddOn1();
			}
		});

		CardView cardPurchase = findViewById(R.id.cardPurchase);

		cardPurchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAddOn1();
			}
		});

		// Called after the views are bound, because the billing callbacks write to btnBuyAddon1.
		startIAB();
	}

	@Override
	public boolean onSupportNavigateUp(){
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back and up both return RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void buyAddOn1() {
		// The product details are not loaded yet
		if (mSkuDetail1 == null) {
			return;
		}
		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(mSkuDetail1)
				.build();
		// The returned result only tells whether the purchase screen could be launched. The
		// outcome of the purchase itself comes later through onPurchasesUpdated.
		BillingResult br = mBillingClient.launchBillingFlow(this, flowParams);
		Log.d("=======", "========buyAddOn1=====responseCode" + br.getResponseCode() + br.getDebugMessage());
	}

	private void startIAB() {
		// Registering this activity as the listener sends purchase results to onPurchasesUpdated.
		// Pending purchases are enabled, and acknowledgePurchase then meets them in the PENDING
		// state.
		mBillingClient = BillingClient.newBuilder(this).
				setListener(this).enablePendingPurchases().build();

		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Any other setup result never runs the query, so mSkuDetail1 stays null and the
				// buy controls do nothing.
				if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					Log.d("=====", "=========onBillingSetupFinished");
					queryPurChaseStatus();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.d("=====", "=========onBillingServiceDisconnected");
			}
		});
	}

	private void queryPurChaseStatus() {
		Log.d("===queryPurChaseStatus", "=====queryPurChaseStatus");
		List<String> skuList = new ArrayList<>();
		skuList.add(SKU_ADDON1);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// INAPP requests one-time products, not subscriptions.
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
																					 List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK &&
								skuDetailsList != null) {
							Log.d("======>>", "=====billingResult.getResponseCode(): " + billingResult.getResponseCode() +  skuDetailsList.size());
							for (SkuDetails skuDetails : skuDetailsList) {
								String sku = skuDetails.getSku();
								String price = skuDetails.getPrice();
								Log.d("=====", "======sku:" + sku + "==price:" + price);

								// Only the matching product is kept. Its formatted store price is
								// added to the button label, giving "Acheter maintenant " followed
								// by the price.
								if (SKU_ADDON1.equals(sku)) {
									mSkuDetail1 = skuDetails;
									btnBuyAddon1.setText("Acheter maintenant " + price);
								}
							}

							// The history is queried inside the details callback, so it runs only
							// after a successful details response. Its result can therefore
							// overwrite the price label.
							mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
									new PurchaseHistoryResponseListener() {
										@Override
										public void onPurchaseHistoryResponse(BillingResult billingResult1, List<PurchaseHistoryRecord> list) {
											if(billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && list  != null) {
												for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
													Log.d("=====>>", "=====purchased item:" + purchaseHistoryRecord.getSku());
													Log.d("=====>>", "=====getPurchaseTime:" + getDate(purchaseHistoryRecord.getPurchaseTime(), "dd/MM/yyyy hh:mm"));
													// Any history record for this product counts as
													// owned: the button is disabled and the flag is
													// saved for other screens.
													if (SKU_ADDON1.equals(purchaseHistoryRecord.getSku())) {
														btnBuyAddon1.setText("Vous avez déjà acheté!");
														btnBuyAddon1.setEnabled(false);

														Funcs.setSPrefIsInappPurchased(PurchaseActivity.this, true);
													}
												}
											}
										}
									});
						}
					}
				});
	}

	/**
	 * Formats epoch milliseconds with the given pattern in the default locale and time zone. Here
	 * it serves only the log output.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
		// On success each returned purchase goes through acknowledgePurchase, which checks its
		// state.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				acknowledgePurchase(purchase);
				Log.d("===onPurchasesUpdated", "=====purchased");
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			Funcs.setSPrefIsInappPurchased(this, false);
			// Handle an error caused by a user cancelling the purchase flow.
			Log.d("===onPurchasesUpdated", "=====purchase user canceled");
			Toast.makeText(this, "Purchase cancelled!", Toast.LENGTH_SHORT).show();
		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
			Log.d("===onPurchasesUpdated", "=====ITEM_ALREADY_OWNED>");
			Funcs.setSPrefIsInappPurchased(this, true);
			btnBuyAddon1.setText("Vous avez déjà acheté!");
			btnBuyAddon1.setEnabled(false);
		} else {
			Funcs.setSPrefIsInappPurchased(this, false);
			Log.d("===onPurchasesUpdated", "=====Error" + billingResult.getResponseCode());
			// Handle any other error codes.
		}
	}


	/**
	 * Only a completed purchase is acknowledged, which Play Billing requires for purchases made
	 * through the app. A pending purchase, or one in any other state, clears the saved flag and
	 * shows a message instead.
	 */
	private void acknowledgePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.setDeveloperPayload(purchase.getDeveloperPayload())
							.build();

			// When the acknowledgement call returns, the flag is set to true and the
			// congratulation dialog is shown, whatever response code came back.
			mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					Funcs.setSPrefIsInappPurchased(PurchaseActivity.this, true);
					Funcs.showUserPurchasedDialog(PurchaseActivity.this, "Toutes nos félicitations! Vous ne verrez aucune annonce!");
				}
			});
		} else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
			Funcs.showMessageDialog(PurchaseActivity.this, "Pardon! Paiement en attente!");
			Funcs.setSPrefIsInappPurchased(this, false);
		} else{
			Funcs.setSPrefIsInappPurchased(this, false);
			Funcs.showMessageDialog(PurchaseActivity.this, "Pardon! Incapable d'acheter!");
		}
	}
}
