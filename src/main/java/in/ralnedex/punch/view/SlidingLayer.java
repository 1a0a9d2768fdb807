package in.ralnedex.punch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer that slides in from the right edge of its parent when opened and slides back out when
 * closed, leaving only the offset width in sight. It starts closed.
 */
public class SlidingLayer extends FrameLayout {

	public interface OnInteractListener {
		public void onOpen();

		public void onClose();

		public void onOpened();

		public void onClosed();
	}

	private static final int DURATION_MS = 300;

	private boolean opened;
	private int offsetWidth;
	private OnInteractListener listener;

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		place();
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOffsetWidth(int offsetWidth) {
		this.offsetWidth = offsetWidth;
		if (!opened)
			place();
	}

	public void setOnInteractListener(OnInteractListener listener) {
		this.listener = listener;
	}

	public void openLayer(boolean smoothAnim) {
		switchLayer(true, smoothAnim);
	}

	public void closeLayer(boolean smoothAnim) {
		switchLayer(false, smoothAnim);
	}

	// A call that does not change the state does nothing, so a listener may call openLayer again
	// from onOpen.
	private void switchLayer(final boolean open, boolean smoothAnim) {
		if (open == opened)
			return;
		// The state flips before the listener calls, so isOpened already reports the new state
		// inside onOpen and onClose.
		opened = open;
		if (open)
			setVisibility(VISIBLE);
		if (listener != null) {
			if (open)
				listener.onOpen();
			else
				listener.onClose();
		}
		Runnable end = new Runnable() {
			@Override
			public void run() {
				place();
				if (listener != null) {
					if (open)
						listener.onOpened();
					else
						listener.onClosed();
				}
			}
		};
		// Cancelling a running slide drops its end action. Only the latest switch calls place and
		// onOpened or onClosed.
		animate().cancel();
		if (smoothAnim)
			animate().translationX(closedOffset(open)).setDuration(DURATION_MS)
					.withEndAction(end);
		else
			end.run();
	}

	private float closedOffset(boolean open) {
		// Closed leaves offsetWidth in sight. Width 400 with offset 60 shifts it 340 to the right.
		// The shift is never negative.
		return open ? 0 : Math.max(0, getWidth() - offsetWidth);
	}

	// Puts the layer where its state wants it; a closed layer with no offset is hidden.
	private void place() {
		setTranslationX(closedOffset(opened));
		setVisibility(opened || offsetWidth > 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Placed again on resize because the closed offset depends on the width.
		place();
	}
}
