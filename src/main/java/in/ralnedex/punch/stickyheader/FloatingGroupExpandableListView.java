package in.ralnedex.punch.stickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through at its top. The
 * header is a copy drawn over the rows, and the next group's header pushes it up.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	private View floatingGroupView;

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null || getChildCount() == 0)
			return;
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		// Collapsed groups get no floating header.
		if (group < 0 || !isGroupExpanded(group))
			return;
		// The group's own header still shows in full.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
				&& getChildAt(0).getTop() >= getPaddingTop())
			return;
		// Last frame's header is passed as convertView so the adapter can rebind it instead of
		// inflating a new one.
		floatingGroupView = adapter.getGroupView(group, true, floatingGroupView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = floatingGroupView.getMeasuredHeight();
		floatingGroupView.layout(0, 0, width, height);
		int top = getPaddingTop();
		// When the next group's header overlaps the floating one, the floating one moves up by the
		// overlap. With height 48 and the next header at 30, it is drawn at -18.
		if (group + 1 < adapter.getGroupCount()) {
			// Flat position minus the first visible one gives the child index. getChildAt returns
			// null when the next header is off screen.
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1))
					- first);
			if (next != null && next.getTop() < top + height)
				top = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		floatingGroupView.draw(canvas);
		canvas.restore();
	}
}
