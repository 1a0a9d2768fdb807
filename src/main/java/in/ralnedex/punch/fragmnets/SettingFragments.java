/*
 * Shows a two-tab preferences screen: Locations through UserPreferenceFragment and Categories
 * through CategoryPreferenceFragment, in a ViewPager backed by the child fragment manager and
 * linked to a tab indicator. No start-page argument is read, so the screen opens on the first tab.
 * A result with request code 121 and RESULT_OK moves the pager to Categories.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.RewardsEntity;
import in.ralnedex.punch.view.AnimatedCounterView;
import in.ralnedex.punch.view.TabPageIndicator;

import java.util.List;

public class SettingFragments extends Fragment {
	/**
	 * The order decides which fragment each tab gets, its title and the count of two.
	 */
	private String[] CONTENT = new String[] { "Locations", "Categories" };
	private AnimatedCounterView counter;
	private List<RewardsEntity> rewards;
	private ViewPager pager;
	protected static final String TAG = "MY_REWARD_FRAGMENT";
	private RelativeLayout counterLayout;
	private View menu;
	private TextView heading;

	public SettingFragments() {
		// Retained across activity recreation, while onCreateView rebuilds the pager each time.
		setRetainInstance(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_user_preferences, null);
		heading = (TextView) v.findViewById(R.id.detail_heading);
		menu = v.findViewById(R.id.setting_slider);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FirstMainPageActivity) getActivity()).toggle();
			}
		});
		// Child fragment manager, so the page fragments are owned by this fragment.
		FragmentPagerAdapter adapter = new IndicatorPagerAdapter(
				getChildFragmentManager());
		pager = (ViewPager) v.findViewById(R.id.preference_pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) v
				.findViewById(R.id.preference_indicator);
		indicator.setViewPager(pager);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class IndicatorPagerAdapter extends FragmentPagerAdapter {
		public IndicatorPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives UserPreferenceFragment and any other position gives
			// CategoryPreferenceFragment, each passed its tab label.
			return position == 0 ? UserPreferenceFragment
					.newInstance(CONTENT[position % CONTENT.length])
					: CategoryPreferenceFragment.newInstance(CONTENT[position
							% CONTENT.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For example, position 1 gives "CATEGORIES".
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Index 1 is the Categories tab. pager must already exist from onCreateView.
		if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
			pager.setCurrentItem(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
