package com.cysara.saintrosairecatholique.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

public class Funcs {

	/** Whether the remove-ads product is bought, beside the app's other preferences. */
	public static void setSPrefIsInappPurchased(Context context, boolean purchased) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("isInappPurchased", purchased).apply();
	}

	public static void showMessageDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
	}

	/** On OK, tells the caller that the ads are gone and closes the screen. */
	public static void showUserPurchasedDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}).show();
	}
}
