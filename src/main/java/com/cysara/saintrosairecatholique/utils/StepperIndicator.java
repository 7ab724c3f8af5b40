package com.cysara.saintrosairecatholique.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Draws the pager's pages as steps: done in green, current in blue, to come in grey. */
public class StepperIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int stepCount;
	private int currentStep;

	public StepperIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Each page of the pager is a step, but the last one when lastPageIsDone. */
	public void setViewPager(ViewPager pager, boolean lastPageIsDone) {
		stepCount = pager.getAdapter().getCount() - (lastPageIsDone ? 1 : 0);
		currentStep = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentStep = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth() / Math.max(stepCount, 1);
		float radius = Math.min(width, getHeight()) / 4;
		for (int i = 0; i < stepCount; i++) {
			paint.setColor(i < currentStep ? Color.rgb(46, 125, 50) : i == currentStep ? Color.rgb(21, 101, 192) : Color.LTGRAY);
			canvas.drawCircle(width * (i + 0.5f), getHeight() / 2f, i == currentStep ? radius * 1.5f : radius, paint);
		}
	}
}
