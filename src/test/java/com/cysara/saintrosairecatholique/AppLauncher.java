/*
 * Walks every activity the app declares for the MAIN/LAUNCHER intent, builds each through
 * Robolectric's full create, start and resume setup, and prints its view tree under a header line
 * with the class name. The print walk goes down only into view groups that are shown, and prints a
 * text view only when part of it is on screen; clickable ones are put in brackets so buttons stand
 * apart from plain text.
 */
package com.cysara.saintrosairecatholique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Not a test: starts each launcher activity under Robolectric, as the README says, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// The resolved name is loaded as a class so Robolectric can build that exact activity;
			// this cast is the unchecked one.
			Class<Activity> type = (Class<Activity>) Class.forName(info.activityInfo.name);
			System.out.println("\n=== " + info.activityInfo.name);
			// The launch intent is copied and aimed at the class, so each activity starts with the
			// same action and category.
			print(Robolectric.buildActivity(type, new Intent(launcher).setClass(app, type)).setup().get().getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			System.out.println(view.isClickable() ? "[ " + ((TextView) view).getText() + " ]" : ((TextView) view).getText());
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
