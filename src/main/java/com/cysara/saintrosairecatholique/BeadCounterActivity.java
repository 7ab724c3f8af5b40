/*
 * Runs a rosary bead counter as 11 swipeable pages: ten bead pages and a closing page. onCreate
 * reads the font size and font choice from the default shared preferences into static fields. The
 * static fragment class reads those fields when it builds each page's text, so they are set before
 * the pager adapter is attached. The page listener stores the selected index in beadPosition, and
 * the arrow click handlers read it to move one page back or forward. The listener also updates the
 * toolbar count, vibrates on each bead page and hides an arrow at either end.
 */
package com.cysara.saintrosairecatholique;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cysara.saintrosairecatholique.utils.StepperIndicator;

public class BeadCounterActivity extends AppCompatActivity {

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	ImageView imgLeftArrow, imgRightArrow;
	Button btnFinish;
	/**
	 * Zero-based index of the selected page, from 0 to 10. The page listener writes it and the
	 * arrow handlers read it.
	 */
	public static int beadPosition = 0;
	/**
	 * Static so that the static PlaceholderFragment can read the chosen font and size without
	 * holding a reference to the activity.
	 */
	private static Typeface type;
	private static int fontSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bead_counter);
		// Reset here because a static field keeps its value from any earlier instance of this
		// activity.
		beadPosition = 0;
		
		/**
		 * GET FONT SIZE AND FONT NAME FROM PREFERENCE
		 */
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BeadCounterActivity.this);
		// Defaults to 16 when no size is saved, which pages then show at 17 sp.
		fontSize = sp.getInt("fontSize", 16);
		int fontValue = sp.getInt("fontValue", 0);
		// Values 0 to 4 each load one asset font. Any other value loads none and leaves type as it
		// was before.
		if(fontValue == 0)
			type = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		else if(fontValue == 1)
			type = Typeface.createFromAsset(getAssets(), "HelveticaNeue_Lt.ttf");
		else if(fontValue == 2)
			type = Typeface.createFromAsset(getAssets(), "TektonPro-Bold.otf");
		else if(fontValue == 3)
			type = Typeface.createFromAsset(getAssets(), "Dosis_medium.ttf");
		else if(fontValue == 4)
			type = Typeface.createFromAsset(getAssets(), "LCALLIG.TTF");
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Set by hand for the first page, since later titles come only from onPageSelected.
		actionBar.setTitle("Compter : 1");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// initComponents runs first because setListeners uses the pager and the arrow views it
		// looks up.
		initComponents();
		setListeners();
	}

	private void initComponents() {
		// Look up the pager, the arrows and the finish button.
		mViewPager = findViewById(R.id.container);
		imgLeftArrow = findViewById(R.id.imgLeftArrow);
		imgRightArrow = findViewById(R.id.imgRightArrow);
		btnFinish = findViewById(R.id.btnFinish);
	}
	
	private void setListeners() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		StepperIndicator indicator = findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager,true);
		mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				beadPosition = position;
				// Only pages 0 to 9 count as beads. Each one gives a 50 ms vibration and a
				// one-based title, so position 4 shows "Compter : 5". Page 10 keeps the last
				// title, "Compter : 10".
				if(position < 10) {
					Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					v.vibrate(50);
					getSupportActionBar().setTitle("Compter : " + (position+1));
				}

				// The left arrow is hidden on the first page and the right arrow on page 10, so
				// neither arrow can point past an end.
				if(position == 0){
					imgLeftArrow.setVisibility(View.GONE);
				} else{
					imgLeftArrow.setVisibility(View.VISIBLE);
				}
				
				if(position == 10) {
					imgRightArrow.setVisibility(View.GONE);
				} else {
					imgRightArrow.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		imgLeftArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(beadPosition-1);
			}
		});
		
		imgRightArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a forward step beyond the last index, 10.
				if(beadPosition < 10){
					mViewPager.setCurrentItem(beadPosition+1);
				}
			}
		});
		
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) 
	    {
	    // The toolbar's up arrow behaves the same as the back key.
	    case android.R.id.home:
	        onBackPressed();
	        return true;
	    }

	    return super.onOptionsItemSelected(item);    
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Show 11 total pages.
			return 11;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions 0 to 9 give "SECTION 1" to "SECTION 10" and position 10 gives "DONE!". Any
			// other position returns null.
			String str = null;
			switch (position) {
			case 0:
				str = "SECTION 1";
				break;
			case 1:
				str = "SECTION 2";
				break;
			case 2:
				str = "SECTION 3";
				break;
			case 3:
				str = "SECTION 4";
				break;
			case 4:
				str = "SECTION 5";
				break;
			case 5:
				str = "SECTION 6";
				break;
			case 6:
				str = "SECTION 7";
				break;
			case 7:
				str = "SECTION 8";
				break;
			case 8:
				str = "SECTION 9";
				break;
			case 9:
				str = "SECTION 10";
				break;
			case 10:
				str = "DONE!";
				break;
			}
			return str;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * One-based section number, from 1 to 11.
		 */
		private int pos = 0;

		public PlaceholderFragment() {}

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();

			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			// Set directly here, but onCreateView reads it again from the arguments. A fragment
			// rebuilt by the system through the empty constructor keeps only its arguments.
			fragment.pos = sectionNumber;
			
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			pos = getArguments().getInt(ARG_SECTION_NUMBER);
			View rootView = inflater.inflate(R.layout.fragment_bead_counter, container, false);
			TextView textView = rootView.findViewById(R.id.section_label);
			textView.setTypeface(type);
			// One sp larger than the saved size, so the default 16 becomes 17.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize+1);
			    
			// Section 1 shows desc3 followed by desc4, and section 10 shows desc4 followed by
			// desc5. Section 11, the closing page, shows only desc6, and every other section shows
			// desc4.
			if(pos == 1) {
				textView.setText(getString(R.string.desc3_prayer) + "\n\n \t " + getString(R.string.desc4_prayer));
			} else if(pos == 10) {
				textView.setText(getString(R.string.desc4_prayer) + "\n\n \t\t " + getString(R.string.desc5_prayer));
			} else if(pos == 11) {
				textView.setText(getString(R.string.desc6_prayer));
			} else {
				textView.setText(getString(R.string.desc4_prayer));
			}
			
			return rootView;
		}
	}
}
