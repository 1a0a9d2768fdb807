/*
 * Wraps a BaseExpandableListAdapter and forwards each overridden call to it with the same
 * arguments, returning its results untouched. Methods not overridden here, such as observer
 * registration and notifyDataSetChanged, run the BaseExpandableListAdapter defaults on the wrapper
 * itself. Views bound to the wrapper therefore hear of a data change only through the wrapper's
 * own notifyDataSetChanged.
 */
package in.ralnedex.punch.stickyheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call on to the wrapped adapter, so a FloatingGroupExpandableListView can show it.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Every forwarded call goes through this field, so the adapter given to the constructor must
	 * not be null.
	 */
	private final BaseExpandableListAdapter wrappedAdapter;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}

	@Override
	public int getGroupCount() {
		return wrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return wrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return wrappedAdapter.getChildId(groupPosition, childPosition);
	}

	/**
	 * Reported as the wrapped adapter's answer, so the list treats the forwarded ids exactly as
	 * the wrapped adapter declares them.
	 */
	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	/**
	 * convertView is passed on as it is, so the wrapped adapter alone decides whether to reuse it.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}
}
