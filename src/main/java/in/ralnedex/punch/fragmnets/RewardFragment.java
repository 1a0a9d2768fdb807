/*
 * Hosts a two-tab voucher screen: a ViewPager with a tab indicator whose pages are the
 * all-vouchers and my-vouchers fragments, plus an animated points counter. The starting tab comes
 * from the "page_no" argument. A COUPON_DETAIL result with RESULT_OK switches to the second tab.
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
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.AnimatedCounterView;
import in.ralnedex.punch.view.TabPageIndicator;

import java.util.List;

public class RewardFragment extends Fragment {
	/**
	 * The order matters: it drives the page count, the tab titles and the argument each page
	 * receives, and getItem builds the all-vouchers page only for position 0.
	 */
	private String[] CONTENT = new String[] { "All Vouchers",
			"My Vouchers" };
	private AnimatedCounterView counter;
	private List<RewardsEntity> rewards;
	private ViewPager pager;
	protected static final String TAG = "MY_REWARD_FRAGMENT";
	private RelativeLayout counterLayout;
	private View menu;
	private TextView heading;

	public RewardFragment() {
		// Retained across activity recreation; the views are still rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created. A missing "page_no" key starts on tab
		// 0.
		int current = getArguments().getInt("page_no", 0);
		View v = inflater.inflate(R.layout.fragment_rewards, null);
		heading = (TextView) v.findViewById(R.id.detail_heading);
		menu = v.findViewById(R.id.detailpost_slider);
		heading.setText("REWARD CENTER");
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FirstMainPageActivity) getActivity()).toggle();
			}
		});
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		FragmentPagerAdapter adapter = new IndicatorPagerAdapter(
				getChildFragmentManager());
		pager = (ViewPager) v.findViewById(R.id.reward_pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) v
				.findViewById(R.id.reward_indicator);
		indicator.setViewPager(pager);

		counterLayout = (RelativeLayout) v.findViewById(R.id.rewards_points);
		// The counter is built in code and added into the points layout on each view creation.
		counter = new AnimatedCounterView(getActivity());
		counterLayout.addView(counter);

		// Called after the adapter is set. ViewPager clamps out-of-range values, so page_no 5
		// lands on tab 1.
		pager.setCurrentItem(current);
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
			// Position 0 builds AllCouponFragment and every other position builds
			// MyCouponsFragment. The modulo keeps the index in range; for example, 1 % 2 = 1 gives
			// "My Vouchers".
			return position == 0 ? AllCouponFragment.newInstance(CONTENT[position
					% CONTENT.length]) : MyCouponsFragment.newInstance(CONTENT[position
					% CONTENT.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For example, position 0 gives "ALL VOUCHERS".
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pager is assigned in onCreateView. Index 1 is the "My Vouchers" tab.
		if (requestCode == GlobalVariable.COUPON_DETAIL && resultCode == Activity.RESULT_OK) {
			pager.setCurrentItem(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
