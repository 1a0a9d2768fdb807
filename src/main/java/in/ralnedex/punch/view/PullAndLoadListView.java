/*
 * A pull-to-refresh list that also asks for more rows as the user scrolls near the end. A scroll
 * listener on the inner list shows a progress footer and calls onLoadMore once, guarded by
 * mIsLoadingMore, and onLoadMore forwards to the registered OnLoadMoreListener. The caller must
 * call onLoadMoreComplete after loading to clear the guard; passing true stops further footer and
 * load checks.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.ralnedex.ipunch.R;

public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		public abstract void onLoadMore();
	}

	private String TAG = "LOAD_MORE_LIST_VIEW";

	private LayoutInflater mInflater;

	private RelativeLayout mFooterView;

	private ProgressBar mProgressBarLoadMore;

	private boolean mIsLoadingMore = false;

	private OnLoadMoreListener mOnLoadMoreListener;

	public PullAndLoadListView(Context context) {
		super(context);
		initComponent(context);

	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent(context);

	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initComponent(context);

	}

	public void initComponent(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFooterView = (RelativeLayout) mInflater.inflate(
				R.layout.load_more_footer, null, false);

		mProgressBarLoadMore = (ProgressBar) mFooterView
				.findViewById(R.id.load_more_progressBar);

		// The footer is added once here and afterwards only hidden or shown.
		getRefreshableView().addFooterView(mFooterView);

		getRefreshableView().setOnScrollListener(scrollListener);

		setFooterVisibility(View.GONE);
	}

	public void setFooterVisibility(int visibility) {
		if (mFooterView != null)
			mFooterView.setVisibility(visibility);
	}

	protected int preLast = 0;

	protected boolean isCompleted = false;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		private int currentScrollState;
		private int currentFirstVisibleItem;
		private int currentVisibleItemCount;
		private int visibleThreshold = 0;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!isCompleted) {
				// The footer shows only when the list holds more rows than fit on screen, so a
				// short list has no spinner.
				if (totalItemCount > visibleItemCount) {
					setFooterVisibility(View.VISIBLE);
				} else {
					setFooterVisibility(View.GONE);
				}
				// load the next page when the user nears the end of the list
				if ((firstVisibleItem + visibleItemCount == totalItemCount - 2)
						&& !mIsLoadingMore) {
					// Set before calling out so that later scroll events skip this branch until
					// onLoadMoreComplete clears it; the test above matches only exactly two rows
					// short of the end, e.g. first 10 + visible 8 = 18 with 20 items.
					mIsLoadingMore = true;
					PullAndLoadListView.this.onLoadMore();
				}
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.currentScrollState = scrollState;

		}

	};

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMore() {
		 Log.d(TAG,"onLoadMore");
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Must be called after each load; true marks the data as finished and stops the scroll checks,
	 * so the footer stays hidden.
	 */
	public void onLoadMoreComplete(boolean iscompleted) {
		isCompleted = iscompleted;
		mIsLoadingMore = false;
		setFooterVisibility(View.GONE);
	}

}
