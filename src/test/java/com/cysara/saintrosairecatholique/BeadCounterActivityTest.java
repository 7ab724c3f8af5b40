/*
 * Drives the bead counter screen under Robolectric through its arrows, finish button, Up item and
 * stored preferences. Each test checks the action bar title, arrow visibility, the step
 * indicator's fields, the vibration and the prayer text. The last test checks that a fresh
 * activity started after a full decade counts from the first bead again.
 */
package com.cysara.saintrosairecatholique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeadCounterActivityTest {

	private static BeadCounterActivity start() {
		return Robolectric.setupActivity(BeadCounterActivity.class);
	}

	/**
	 * Clicks the right arrow the given number of times and returns the action bar title, so 0
	 * clicks just reads the current title.
	 */
	private static String next(BeadCounterActivity activity, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(R.id.imgRightArrow).performClick();
		}
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void countsOneDecadePageByPage() {
		BeadCounterActivity activity = start();
		View left = activity.findViewById(R.id.imgLeftArrow), indicator = activity.findViewById(R.id.indicator);
		assertEquals("Compter : 1", next(activity, 0));
		assertEquals(View.GONE, left.getVisibility());
		// Read straight from StepperIndicator's private field, so renaming stepCount or
		// currentStep there breaks this test.
		assertEquals(10, (int) ReflectionHelpers.getField(indicator, "stepCount"));

		assertEquals("Compter : 2", next(activity, 1));
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentStep"));
		// Each step forward is expected to vibrate for 50 ms; the shadow keeps the last duration
		// asked for.
		assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

		// From index 1, ten clicks would reach index 11, but the pager is expected to stop at
		// index 10, past the ten indicator steps (0 to 9), so every circle then draws green.
		assertEquals("Compter : 10", next(activity, 10));
		assertEquals(View.GONE, activity.findViewById(R.id.imgRightArrow).getVisibility());
		assertEquals(10, (int) ReflectionHelpers.getField(indicator, "currentStep"));
	}

	@Test
	public void showsEachPrayerInTheChosenFontAndSize() {
		// commit() writes at once rather than later like apply(), so the activity built next reads
		// fontValue 2 and fontSize 20.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("fontValue", 2).putInt("fontSize", 20).commit();
		ActivityController<BeadCounterActivity> controller = Robolectric.buildActivity(BeadCounterActivity.class).setup();
		TextView page = controller.get().findViewById(R.id.section_label);
		// A stored size of 20 is expected to show as 21 pixels; the tolerance only absorbs float
		// rounding.
		assertEquals(21f, page.getTextSize(), 0.01f);
		// Robolectric's legacy typeface shadow keeps the name of the font file the typeface came
		// from.
		assertEquals("TektonPro-Bold.otf", ((ShadowLegacyTypeface) Shadow.extract(page.getTypeface())).getFontDescription().getFamilyName());
		String text = page.getText().toString();
		assertTrue(text.startsWith(page.getContext().getString(R.string.desc3_prayer)));
		assertTrue(text.endsWith(page.getContext().getString(R.string.desc4_prayer)));

		// The page text must come back the same after the activity is recreated, as on a
		// configuration change.
		controller.recreate();
		assertEquals(text, ((TextView) controller.get().findViewById(R.id.section_label)).getText().toString());
	}

	@Test
	public void leavesWithFinishOrUp() {
		BeadCounterActivity activity = start();
		activity.findViewById(R.id.btnFinish).performClick();
		assertTrue(activity.isFinishing());

		// A second activity is needed because the first is already finishing.
		activity = start();
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startsAgainFromTheFirstBeadAfterAFinishedDecade() {
		// The first activity is run to the last bead and left open; the second, started afresh,
		// must still go from bead 1 to 2.
		next(start(), 10);
		assertEquals("Compter : 2", next(start(), 1));
	}
}
