/*
 * setViewPager makes this view the pager's page-change listener and records the pager's current
 * page. setCurrentItem and onPageSelected update that page and redraw, and onDraw lays out one
 * line per adapter page. A listener given through setOnPageChangeListener receives every pager
 * callback after the view has handled it. The measured height is one stroke plus the vertical
 * padding.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import in.ralnedex.ipunch.R;

/**
 * Draws one short line per page of a ViewPager, centred, with the current page's line in the app's
 * red and the others in grey.
 */
public class LinePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final float lineWidth, gapWidth, strokeWidth;
	private final int selectedColor, color;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in dp scaled by density. At density 2 a line is 24 px long, a gap is 8 px and
		// the stroke is 4 px.
		float density = getResources().getDisplayMetrics().density;
		lineWidth = 12 * density;
		gapWidth = 4 * density;
		strokeWidth = 2 * density;
		paint.setStrokeWidth(strokeWidth);
		selectedColor = getResources().getColor(R.color.BACKGROUND);
		color = getResources().getColor(R.color.gray_1);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener the pager already had, so other code must register through
		// setOnPageChangeListener to keep receiving events.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager to have run first, because viewPager is null until then.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke is rounded up and the padding added. A 4 px stroke with 8 px top and bottom
		// padding asks for 20 px, and resolveSize gives way to an exact or smaller limit from the
		// parent.
		int height = (int) Math.ceil(strokeWidth) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter the count is zero, and the loop below draws nothing.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0
				: viewPager.getAdapter().getCount();
		// The starting x centres the row. Three pages in 200 px at density 2 give (200 - 72 - 16)
		// / 2 = 56, so the lines start at 56, 88 and 120.
		float left = (getWidth() - count * lineWidth - (count - 1) * gapWidth) / 2;
		// y is the vertical middle of the padded area, and the stroke is drawn centred on it.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * (lineWidth + gapWidth);
			paint.setColor(i == currentPage ? selectedColor : color);
			canvas.drawLine(x, y, x + lineWidth, y, paint);
		}
	}
}
