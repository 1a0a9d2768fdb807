package in.ralnedex.punch.view;

import android.support.v4.view.ViewPager;

/**
 * Receives ViewPager page events and mirrors the current page.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	/**
	 * Binds the indicator to a ViewPager, starting at its current page.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();
}
