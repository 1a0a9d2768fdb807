// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding the menu (behind view) under
// the content (above view). toggle slides the content aside so that the behind offset of it stays in
// view, with the shadow drawn along its left edge and the menu faded in by the fade degree; showContent
// slides it back and hides the menu. Touch modes are accepted but no swipe gesture is handled.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind, above;
	private Drawable shadow;
	private int shadowWidth, behindOffset;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
	}

	public void showContent() {
		slide(false);
	}

	public void toggle() {
		slide(!menuShowing);
	}

	private void slide(final boolean open) {
		menuShowing = open;
		if (open)
			behind.setVisibility(VISIBLE);
		above.animate().translationX(open ? Math.max(getWidth() - behindOffset, 0) : 0).setUpdateListener(animation -> {
			float shown = open ? animation.getAnimatedFraction() : 1 - animation.getAnimatedFraction();
			behind.setAlpha(1 - fadeDegree * (1 - shown));
			invalidate();
		}).withEndAction(() -> {
			if (!menuShowing)
				behind.setVisibility(INVISIBLE);
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && above.getTranslationX() > 0) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
