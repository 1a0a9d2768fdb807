/*
 * notifyDataSetChanged builds one equally weighted TextView per adapter page inside a horizontal
 * LinearLayout. markTab recolours the tabs on setCurrentItem, on a pager selection and after every
 * rebuild. setViewPager takes over the pager's single change listener and passes each callback on
 * to the listener set through setOnPageChangeListener. notifyDataSetChanged and setCurrentItem
 * both need setViewPager to have run first.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.ralnedex.ipunch.R;

/**
 * One tab per page of a ViewPager, titled with the adapter's page title. The current page's tab is
 * selected and drawn in the app's red; a click on a tab shows its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the width equally while they fit.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		// The row is the scroll view's only child, and its MATCH_PARENT height lets each tab fill
		// the indicator's height.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Old tabs are removed first, so a rebuild after an adapter change never leaves stale or
		// duplicate tabs.
		tabLayout.removeAllViews();
		// The pager must already have an adapter; a null adapter throws on the count in the loop.
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i lets each click listener select the page its own tab was made for.
			final int index = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab label.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row equally, so three tabs in 300 px get 100 px
			// each.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page so the colours are right before any page change happens.
		markTab(viewPager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		markTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	/**
	 * An index outside the tab range selects nothing, leaving every tab unselected and in the
	 * plain colour.
	 */
	private void markTab(int index) {
		int selectedColor = getResources().getColor(R.color.BACKGROUND);
		int color = getResources().getColor(R.color.GREY_TEXT);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? selectedColor : color);
		}
	}
}
