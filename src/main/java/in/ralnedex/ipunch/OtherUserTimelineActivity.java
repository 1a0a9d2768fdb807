/*
 * Shows a paged timeline of posts for the user or group named in the intent extras, in a list that
 * can be pulled down to refresh and that loads more at its end. onCreate sets up the list and
 * fetches the first page through loadMyWorldData. The load-more listener fetches later pages by
 * skip and limit. A pull calls loadRefreshData, which asks for posts newer than the first entry
 * and inserts them at the top. Both requests go to one shared Volley queue, while isLoading and
 * isRefreshing stop a second request of the same kind from starting.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import in.ralnedex.punch.adapter.MyWorldAdapter;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyWorldParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.PullAndLoadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OtherUserTimelineActivity extends Activity {

	protected static final String TAG = "MY_WORLD_FRAGMENT";
	/**
	 * SKIP is the offset of the next page to ask for. Each successful page response adds LIMIT to
	 * it, however many posts came back, so after two pages SKIP is 20.
	 */
	private int SKIP = 0, LIMIT = 10;
	private ArrayList<MyWorldPost> myWorldPostList;
	private String searchName,searchId,searchGroup,searchType;
	private View noData;
	private MyWorldAdapter mAdapter;
	private PullAndLoadListView mAdapterView = null;
	ProgressBar progress;
	private RequestQueue requestQueue=null;
	private int k=0;

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			loadRefreshData();
		}
	};
	private boolean isLoading=false;
	/**
	 * "-1" marks that no post has loaded yet. loadRefreshData will not refresh until populateList
	 * replaces both values with the first post's id and group.
	 */
	private String firstId="-1", firstGroup="-1";
	private boolean isRefreshing=false;
	private View menu;
	TextView heading;
	ImageView newPost;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_timeline);
		EasyTracker.getInstance(this).activityStart(this);
		
		// The intent must carry extras, because getExtras() is dereferenced directly. These four
		// strings go into every request's headers and are also passed to the adapter and the
		// details screen.
		searchName=getIntent().getExtras().getString("name");
		searchId=getIntent().getExtras().getString("id");
		searchGroup=getIntent().getExtras().getString("group");
		searchType=getIntent().getExtras().getString("searchtype");

		requestQueue=RequestManager.getRequestQueue();

		mAdapterView = (PullAndLoadListView) findViewById(R.id.my_world_list);
		progress = (ProgressBar) findViewById(R.id.progress);
		noData = findViewById(R.id.no_data);

		menu= findViewById(R.id.timeline_slider);
		heading=(TextView) findViewById(R.id.timeline_heading);
		heading.setText(searchName);
		newPost=(ImageView) findViewById(R.id.timeline_newpost);
		newPost.setVisibility(View.GONE);

		mAdapterView.setOnRefreshListener(refreshListener);
		
		mAdapterView.setOnLoadMoreListener(onLoadMoreListener);

		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.slide_out);
			}
		});
		
		
		myWorldPostList = new ArrayList<MyWorldPost>();
		// The adapter gets the same list object that the load callbacks change. Because of this,
		// calling notifyDataSetChanged after each change is enough to update the rows.
		mAdapter = new MyWorldAdapter(this, myWorldPostList,searchName,searchType,searchId,searchGroup);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isNetworkAvailable()) {

					Intent postDetailsIntent = new Intent(OtherUserTimelineActivity.this, PostDetailsActivity.class);
					postDetailsIntent.putExtra("list_count", myWorldPostList.size());
					postDetailsIntent.putExtra("list", myWorldPostList);
					// The tapped position is lowered by one before it is sent as the page number,
					// so the row at position 1 opens page 0.
					postDetailsIntent.putExtra("page_no", position-1);
					postDetailsIntent.putExtra("search_name", searchName);
					postDetailsIntent.putExtra("search_type", searchType);
					postDetailsIntent.putExtra("search_id", searchId);
					postDetailsIntent.putExtra("search_group", searchGroup);
					
					// Pending loads are cancelled and both flags and list indicators reset before
					// leaving, since cancelled requests never call back to reset them.
					requestQueue.cancelAll(new RequestQueue.RequestFilter() {
						@Override
						public boolean apply(Request<?> arg0) {
							return true;
						}
					});
					isRefreshing=false;
					isLoading=false;
					mAdapterView.onRefreshComplete();
					mAdapterView.onLoadMoreComplete(false);
					startActivityForResult(postDetailsIntent, 7777);
					overridePendingTransition(R.anim.slide_in, R.anim.nothing);
				}else{
					Toast.makeText(OtherUserTimelineActivity.this, "Network Not Available Try Again!", Toast.LENGTH_SHORT).show();				}
			}
		});

		// The spinner stays visible until populateList or a load error hides it.
		progress.setVisibility(View.VISIBLE);
		loadMyWorldData();
	}

	/**
	 * Records the first list entry as the newest post for later refreshes and hides the empty view,
	 * or shows it when nothing has loaded.
	 */
	public void populateList() {
		if(myWorldPostList!=null && myWorldPostList.size()>0){
			// Index 0 always holds the newest post, because refresh results are inserted at the
			// front. Reading it here keeps the refresh anchor current.
			firstId=myWorldPostList.get(0).getPostId();
			firstGroup=myWorldPostList.get(0).getPostGroup();
			noData.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		progress.setVisibility(View.GONE);
		mAdapterView.onRefreshComplete();
	}

	protected void loadRefreshData() {
		// When nothing has loaded yet or a refresh is already running, the pull only closes its
		// indicator and sends no request.
		if(firstId.equals("-1") || firstGroup.equals("-1") || isRefreshing){
			mAdapterView.onRefreshComplete();
		}else{
			isRefreshing=true;
			String url = GlobalVariable.PUNCH_POST_BASE_URL+"post/timeline";
			Log.e("PUNCH_URL", url);
			Log.e("PUNCH_PARAM", ""+GlobalVariable.PUNCH_USER_ID);
			Log.e("PUNCH_PARAM", ""+GlobalVariable.PUNCH_USER_GROUP);
			Log.e("PUNCH_PARAM", ""+firstId+" : "+firstGroup+" : "+searchType);
			JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url, null,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// At most the first 20 characters of the response are logged.
					Log.e("PUNCH_TEST_TIMELINE", k+":::"+response.toString().substring(0, Math.min(20, response.toString().length())));
					MyWorldParser parser = new MyWorldParser();
					List<MyWorldPost> list = parser.parseJSONRespone(response);
					if (list != null) {
						// Reversing the list and then inserting each item at index i keeps the
						// reversed order at the top. For example, a response of A, B, C becomes C,
						// B, A, followed by the posts already shown.
						Collections.reverse(list);
						for(int i=0;i<list.size();i++){
							myWorldPostList.add(i, list.get(i));
						}
						populateList();
					}
					// The flag is cleared even when parsing gave null, so a later pull can try
					// again.
					isRefreshing=false;
					mAdapterView.onRefreshComplete();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v(TAG, error.getMessage() + "NO NETWORK");
					progress.setVisibility(View.GONE);
					Toast.makeText(OtherUserTimelineActivity.this,"No Network Available",Toast.LENGTH_SHORT).show();
					isRefreshing=false;
					mAdapterView.onRefreshComplete();
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("searchtype", searchType);
					headers.put("id", searchId);
					headers.put("group", searchGroup);
					// Parameters are sent as HTTP headers on the same URL as a page load. What
					// separates a refresh from a page load is last_id, last_group and get_latest,
					// in place of skip and limit.
					headers.put("last_id", ""+firstId);
					headers.put("last_group", ""+firstGroup);
					headers.put("get_latest", "true");
					headers.put("app_version", GlobalMethod.getAppVersionCode(OtherUserTimelineActivity.this));
					return headers;
				}
			};
			// Every pending request on the shared queue is cancelled before this one is added,
			// including a load-more in progress, so only one timeline request is live at a time;
			// a cancelled load-more never calls back, so its flag and footer are reset here.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> arg0) {
					return true;
				}
			});
			if(isLoading){
				isLoading=false;
				mAdapterView.onLoadMoreComplete(false);
			}
			requestQueue.add(sr);
		}
	}

	/**
	 * load json data present on server
	 */
	private void loadMyWorldData() {
		String url = GlobalVariable.PUNCH_POST_BASE_URL+"post/timeline";
		Log.e("PUNCH_URL", url);
		Log.e("PUNCH_PARAM", ""+searchType+" : "+searchId+" : "+searchGroup);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url, null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The offset moves forward before parsing, so even an unparsable response advances
				// SKIP by LIMIT.
				SKIP=SKIP+LIMIT;
				Log.e("PUNCH_TEST_TIMELINE", k+":::"+response.toString().substring(0, Math.min(20, response.toString().length())));
				MyWorldParser parser = new MyWorldParser();
				List<MyWorldPost> list = parser.parseJSONRespone(response);
				if (list != null) {
					myWorldPostList.addAll(list);
					populateList();
				} 
				// A page of at least 10 posts calls onLoadMoreComplete(false). A shorter page or a
				// null parse calls it with true. For example, a page of 7 posts passes true.
				if(list!=null && list.size()>=10){
					mAdapterView.onLoadMoreComplete(false);
				}else{
					mAdapterView.onLoadMoreComplete(true);
				}
				isLoading=false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request leaves SKIP unchanged, so the next load-more asks for the same
				// page again.
				Log.v(TAG, error.getMessage() + "NO NETWORK");
				progress.setVisibility(View.GONE);
				isLoading=false;
				mAdapterView.onLoadMoreComplete(false);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", searchType);
				headers.put("id", searchId);
				headers.put("group", searchGroup);
				// SKIP is read when the queue builds the headers, not when the request object is
				// created.
				headers.put("skip", ""+SKIP);
				headers.put("limit", ""+LIMIT);
				headers.put("app_version", GlobalMethod.getAppVersionCode(OtherUserTimelineActivity.this));
				return headers;
			}
		};
		// Clears all pending requests on the shared queue first, so a refresh started earlier is
		// dropped when a page load begins; it never calls back, so its flag and indicator are reset.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> arg0) {
				return true;
			}
		});
		isRefreshing=false;
		mAdapterView.onRefreshComplete();
		requestQueue.add(sr);
	}

	PullAndLoadListView.OnLoadMoreListener onLoadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// isLoading is set before the network check; without a network it is reset at once,
			// with the footer, so that a later load-more can try again.
			if(!isLoading){
				isLoading=true;
				if (isNetworkAvailable()) {
					loadMyWorldData();
				}else{
					Toast.makeText(OtherUserTimelineActivity.this, "Network Not Available", Toast.LENGTH_SHORT).show();
					isLoading=false;
					mAdapterView.onLoadMoreComplete(false);
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.other_user_timeline, menu);
		return true;
	}

	private boolean isNetworkAvailable() {
		// Only checks that an active network exists and reports itself connected. A request can
		// still fail afterwards and reach the error listener.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the activityStart call made in onCreate.
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
