/*
 * Lets a pager adapter supply an icon resource per page index and a page count.
 */
package in.ralnedex.punch.view;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
