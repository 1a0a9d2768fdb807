/*
 * Shows two swipeable preference pages, locations and categories, under a tab indicator. The
 * screen closes with a slide-out animation from either the slider view or the back key. Analytics
 * tracking for the screen starts in onCreate and stops in onStop.
 */
package in.ralnedex.ipunch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import in.ralnedex.punch.fragmnets.CategoryPreferenceFragment;
import in.ralnedex.punch.fragmnets.UserPreferenceFragment;
import in.ralnedex.punch.view.TabPageIndicator;

public class UserPreferencesActivity extends FragmentActivity {

	/**
	 * Page titles: the array's length sets the number of pages, and index 0 selects the location
	 * page.
	 */
	private String CONTENT[]=new String[] { "Locations","Categories"};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_preferences);


		EasyTracker.getInstance(this).activityStart(this);
		View menu = (View) findViewById(R.id.setting_slider);
		IndicatorPagerAdapter adapter=new IndicatorPagerAdapter(getSupportFragmentManager());
		ViewPager pager=((ViewPager)findViewById(R.id.preference_pager));
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.preference_indicator);
		indicator.setViewPager(pager);
		menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.nothing, R.anim.slide_out);

			}
		});

	}

	/**
	 * Position 0 gives a UserPreferenceFragment and every other position a
	 * CategoryPreferenceFragment, each created with its page title. The modulo keeps the index
	 * inside CONTENT.
	 */
	class IndicatorPagerAdapter extends FragmentPagerAdapter {
		public IndicatorPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public Fragment getItem(int position) {

			if(position==0)
			{
				return(UserPreferenceFragment.newInstance(CONTENT[position % CONTENT.length]));
			}
			else
			{
				return(CategoryPreferenceFragment.newInstance(CONTENT[position % CONTENT.length]));
			}
		}


		@Override
		public CharSequence getPageTitle(int position) {
			return(CONTENT[position % CONTENT.length].toUpperCase());
		}

		@Override
		public int getCount() {
			return(CONTENT.length);
		}
	}

	// Handle back button of the device
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen with the slide-out animation; the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.slide_out);

		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with the activityStart call in onCreate.
		EasyTracker.getInstance(this).activityStop(this);
	}
}
