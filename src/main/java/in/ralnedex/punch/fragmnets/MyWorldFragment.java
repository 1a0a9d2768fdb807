/*
 * Shows one timeline of posts in a pull-to-refresh list that also loads older pages at the bottom,
 * and starts the new-post flow. onCreateView picks the first load from the "type" argument: the
 * global feed, the local database cache followed by a refresh, or a full timeline load. Every
 * request goes through the shared Volley queue and sends its paging cursor (post id and group) as
 * headers. The isLoading and isRefreshing flags stop overlapping requests. Each load of the global
 * or user timeline rewrites the database cache, and the "TIMELINE" preference records which
 * timeline filled it. An upload broadcast receiver, registered in onResume and unregistered in
 * onPause, refreshes the list after a post is uploaded.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import in.ralnedex.ipunch.ExpressionPhotoActivity;
import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.PostDetailsActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.SimpleFacebook;
import in.ralnedex.ipunch.SimpleFacebook.OnLoginListener;
import in.ralnedex.ipunch.SimpleFacebook.OnPublishListener;
import in.ralnedex.ipunch.UploadService;
import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.adapter.MyWorldAdapter;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.interfaces.FacebookCallback;
import in.ralnedex.punch.interfaces.FragmentBackCallback;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyWorldParser;
import in.ralnedex.punch.parser.PuncBaseUrls;
import in.ralnedex.punch.parser.UserDeviceParser;
import in.ralnedex.punch.socialnetworking.MyLoginPopup;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.PullAndLoadListView;
import in.ralnedex.punch.view.PullAndLoadListView.OnLoadMoreListener;
import in.ralnedex.punch.view.SlidingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Implements the login and back callbacks, so the login popup and other screens can call back into
 * this fragment; all list state lives in the fields below.
 */
public class MyWorldFragment extends Fragment implements SocialLoginCallback,
		FacebookCallback, FragmentBackCallback {

	protected static final String TAG = "MY_WORLD_FRAGMENT";
	private Activity mActivity;
	private ListView listView;
	/**
	 * Index 0 is the newest post. Refreshes insert at the front and load-more appends at the end,
	 * so request headers read the newest post from index 0 and the oldest from the last index. The
	 * adapter holds this same object, so it is cleared and refilled in place and never reassigned.
	 */
	private ArrayList<MyWorldPost> myWorldPostList;
	/**
	 * True only while a loadRefreshData request is in flight; loadMoreData checks it so a page of
	 * older posts cannot be appended during a refresh.
	 */
	private boolean isRefreshing = false;
	/**
	 * Page size sent as the "limit" header. A page shorter than this ends paging; for example, 10
	 * requested and 7 returned calls onLoadMoreComplete(true).
	 */
	private int LIMIT = 10;
	private PullAndLoadListView mAdapterView = null;
	private RequestQueue requestQueue = null;

	protected SystemEntity punchEntity;
	private int counter = 0;
	private String searchType;
	private String searchId;
	private String searchGroup;
	private String searchName;
	private Uri outputFileUri;
	TextView heading;
	private ImageView newpost;
	private AnimationDrawable frameAnimation;
	private ProgressBar progress;
	private View noData;
	private View menu;
	private ProgressDialog mProgress;
	private boolean isNewTimeline = false;
	/**
	 * Static, and set to the fragment whose view was created most recently, so setParameters can
	 * be reached without holding the fragment itself.
	 */
	public static FragmentBackCallback fragmentcallback;
	private MyWorldAdapter mAdapter;
	private SharedPreferences sharedPreferences;
	private View timelineTutorial;
	private PopupWindow pwSettings;
	// GA service

	private EasyTracker easyTracker;

	/**
	 * Stores the four values under the keys "type", "id", "group" and "name", which onCreateView
	 * reads back; "type" chooses the first load path.
	 */
	public static MyWorldFragment newInstance(String timeLineParam,
			String idValue, String groupValue, String name) {
		MyWorldFragment f = new MyWorldFragment();
		Bundle args = new Bundle();
		args.putString("type", timeLineParam);
		args.putString("id", idValue);
		args.putString("group", groupValue);
		args.putString("name", name);
		f.setArguments(args);
		return f;
	}

	/**
	 * Returning false lets the host activity or other fragments handle every menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

	/**
	 * Reads the arguments, wires the list, buttons and listeners, and then starts the first load.
	 * mActivity must already be set by onAttach, which runs before this method, because nearly
	 * every step below uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("Fragment:MyWorldFragment");

		// get parameters from the fragment arguments
		searchType = getArguments().getString("type");
		searchId = getArguments().getString("id");
		searchGroup = getArguments().getString("group");
		searchName = getArguments().getString("name");

		Log.e("TAG", searchType);
		Log.e("TAG", searchId + "");
		Log.e("TAG", searchGroup + "");
		Log.e("TAG", searchName);

		// A single shared queue, so the item click handler can cancel every request this fragment
		// started.
		requestQueue = RequestManager.getRequestQueue();

		easyTracker = EasyTracker.getInstance(mActivity);

		View v = inflater.inflate(R.layout.fragment_my_world, null);

		mAdapterView = (PullAndLoadListView) v.findViewById(R.id.my_world_list);

		fragmentcallback = this;

		newpost = (ImageView) v.findViewById(R.id.timeline_newpost);

		menu = v.findViewById(R.id.timeline_slider);

		heading = (TextView) v.findViewById(R.id.timeline_heading);

		// The heading shows the "name" argument unchanged.
		heading.setText(searchName);

		// A pull calls refreshListener and reaching the bottom calls onLoadMoreListener; both
		// branch on searchType.
		mAdapterView.setOnRefreshListener(refreshListener);
		mAdapterView.setOnLoadMoreListener(onLoadMoreListener);

		progress = (ProgressBar) v.findViewById(R.id.progress);
		noData = v.findViewById(R.id.no_data);

		// Stays visible until populateList or an error callback hides it.
		progress.setVisibility(View.VISIBLE);
		
		// Used only by showCreditPopup after an upload succeeds.
		slideLayer = (SlidingLayer) v.findViewById(R.id.sliding_layer_gift);

		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the side menu only when the host is a SlidingFragmentActivity; with any
				// other host the click does nothing.
				if (mActivity instanceof SlidingFragmentActivity) {
					((SlidingFragmentActivity) mActivity).toggle();
				}

			}

		});

		newpost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logged-out users get the login popup with this fragment as both callbacks;
				// finishLogin repeats the same check once login returns.
				if (!GlobalMethod.isLoggedIn()) {
					Toast.makeText(mActivity,
							"You have to log in for message posting",
							Toast.LENGTH_SHORT).show();
					MyLoginPopup loginpopup = new MyLoginPopup(mActivity, MyWorldFragment.this,
							MyWorldFragment.this);
					loginpopup.showPopUp();

				} else {
					// The picked image comes back through onActivityResult, which handles
					// MainApplication.RESULT_LOAD_IMAGE.
					ImageUtil.openImageIntent(MyWorldFragment.this);
				}
			}

		});

		// The adapter keeps this list object, and every later change is followed by
		// notifyDataSetChanged.
		myWorldPostList = new ArrayList<MyWorldPost>();
		mAdapter = new MyWorldAdapter(mActivity, myWorldPostList, searchName,
				 searchType,  searchId,  searchGroup);
		mAdapterView.setAdapter(mAdapter);

		mAdapterView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isNetworkAvailable()) {

					Intent intent = new Intent(mActivity,
							PostDetailsActivity.class);

					// The detail screen gets the whole list and can send back a changed list under
					// "list", which onActivityResult applies for request code 7777.
					intent.putExtra("list_count", myWorldPostList.size());
					intent.putExtra("list", myWorldPostList);

					// The row position minus one, so clicking row 1 opens post index 0.
					intent.putExtra("page_no", position - 1);
					intent.putExtra("search_name", searchName);
					intent.putExtra("search_type", searchType);
					intent.putExtra("search_id", searchId);
					intent.putExtra("search_group", searchGroup);
					
					// cancel every pending request before leaving the list
					requestQueue.cancelAll(new RequestFilter() {
						
						@Override
						public boolean apply(Request<?> request) {
							return true;
						}
					});
					
					// the cancelled requests never answer, so their flags are reset here
					if (isRefreshing || isLoading) {
						mAdapterView.onRefreshComplete();
						isRefreshing = false;
					}
					mAdapterView.onLoadMoreComplete(false);
					isLoading = false;

					// 7777 is matched again in onActivityResult.
					startActivityForResult(intent, 7777);

					mActivity.overridePendingTransition(R.anim.slide_in,
							R.anim.nothing);

				} else {
					Toast.makeText(mActivity,
							"Network Not Available Try Again!",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		// Logs one analytics event per view creation, with category "Category_" plus the type and
		// the timeline name as the action.
		easyTracker.send(MapBuilder
				.createEvent("Timeline", "Category_" + searchType, // category
				searchName, // action
						null) // label
				.build());

		// For example, "global" loads the first global page, "user" shows cached posts and then
		// refreshes, and any other type such as a group does a full timeline load.
		if (searchType.equals("global")) {
			loadGlobalTimelineData();
		} else if (searchType.equals("user")) {
			fetchFromCache();
		} else {
			isNewTimeline = true;
			loadMyWorldData();
		}

		// The tutorial flag defaults to true, so it shows until the user taps it once, and the tap
		// stores false.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

		boolean timelineTutorail = sharedPreferences.getBoolean("show_timline_tutorial", true);
		
		if(timelineTutorail){
		timelineTutorial = v.findViewById(R.id.tutorial_timeline);
		
		showTutorial();
		}
		
		return v;
	}
	

	/**
	 * Posts the runnable on a Handler created on the UI thread, so the tutorial appears ten
	 * seconds after the view is built.
	 */
	private void showTutorial() {

		Handler myHandler= new Handler();
	    myHandler.postDelayed(showTutorial, 10000);
	}

	
	private Runnable showTutorial = new Runnable() {
	    @Override
	    public void run() {
	    	// timelineTutorial is found only when the tutorial flag was true, and that is the only
	    	// case that posts this runnable.
	    	timelineTutorial.setVisibility(View.VISIBLE);
	    	timelineTutorial.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					timelineTutorial.setVisibility(View.GONE);
					
					Editor ed = sharedPreferences.edit();
					ed.putBoolean("show_timline_tutorial", false);
					ed.commit();
				}
	    		
	    	});
	    }
	};

	/**
	 * Runs only from loadBaseUrls when no user id is known. It identifies this device to the
	 * server through the "network" headers, has UserDeviceParser handle the reply, and then
	 * continues with loadRefreshData.
	 */
	private void loadDeviceDetail() {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user";
		Log.e("PUNCH_URL", url);

		 // Stored globally before the request is queued, because getHeaders reads it only when the
		 // queue sends the request.
		 GlobalVariable.PUNCH_DEVICE_ID = GlobalMethod.getDeviceID(mActivity);

		Log.e("DEVICE ID", GlobalVariable.PUNCH_DEVICE_ID);

		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE_DEVICE", response + "");

						new UserDeviceParser().parseJSONRespone(mActivity,
								response);
						Log.e("DOUBLE", "DEVICE DETAIL");

						loadRefreshData();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("PUNCH", "no network " + error);
						createNoNetworkPopup("some error " + error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "network");
				headers.put("network_name", "device");
				headers.put("network_id", GlobalVariable.PUNCH_DEVICE_ID);
				headers.put("addflag", "true");

				if (getActivity() != null) {
					headers.put("app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				}

				return headers;
			}

		};

		requestQueue.add(sr);
	}

	/**
	 * Fetches posts newer than the head of the list and puts them on top. With an empty list there
	 * is no cursor, so it falls back to a full load through loadMyWorldData.
	 */
	protected void loadRefreshData() {

		String url = GlobalVariable.PUNCH_POST_BASE_URL + "post/timeline";

		Log.e("TIMELINE_API", url);

		// The header builder reads index 0, so this branch requires at least one post.
		if (myWorldPostList != null && myWorldPostList.size() > 0) {

			isRefreshing = true;
			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.e("PUNCH_TEST_TIMELINE", counter + ":::"
									+ response.toString().substring(0, 20));

							MyWorldParser parser = new MyWorldParser();
							List<MyWorldPost> list = parser
									.parseJSONRespone(response);
							if (list != null) {
								// newer posts go to the top of the list
								for (int i = 0; i < list.size(); i++) {
									// Inserting at index i keeps the server's order: existing [x]
									// plus response [a, b] gives [a, b, x].
									myWorldPostList.add(i, list.get(i));
								}
								populateList();
							}

							isRefreshing = false;
							mAdapterView.onRefreshComplete();

							// The cache is rewritten only when new posts arrived, so an empty
							// refresh leaves it untouched.
							if (list != null && list.size() > 0)
								new UpdateDB().execute();

						}
					},

					new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.v("MY_WORLD_FRAGMENT", error.getMessage()
									+ "NO NETWORK");
							progress.setVisibility(View.GONE);
							isRefreshing = false;

							if (mActivity != null)
								createNoNetworkPopup("ERROR " + error);
							mAdapterView.onRefreshComplete();
						}

					}) {

				// HIGH priority lets this request leave the queue ahead of queued requests with a
				// lower priority.
				@Override
				public Priority getPriority() {
					return Priority.HIGH;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					HashMap<String, String> headers = new HashMap<String, String>();

					headers.put("searchtype", searchType);
					headers.put("id", searchId);
					headers.put("group", searchGroup);
					headers.put("limit", LIMIT + "");

					// The cursor comes from the newest post, and get_latest is set to "true" for
					// this incremental refresh.
					String lastId = myWorldPostList.get(0).getPostId();
					String lastGroup = myWorldPostList.get(0).getPostGroup();

					headers.put("last_id", lastId + "");
					headers.put("last_group", lastGroup + "");
					headers.put("get_latest", "true");

					// A device whose id equals this fixed string also asks for posts marked as
					// abused; the same check appears in every timeline request.
					if (GlobalMethod.getDeviceID(mActivity).equals(
							"ADMIN_DEVICE_ID_PLACEHOLDER"))
						headers.put("show_abused_post", "true");

					for (Entry<String, String> e : headers.entrySet()) {
						Log.e("TIMELINE_API", e.getKey() + ": " + e.getValue());
					}

					// The version header is added only while the fragment is attached, because
					// getActivity returns null after a detach.
					if (getActivity() != null) {
						headers.put("app_version",
								GlobalMethod.getAppVersionCode(getActivity()));
					}

					return headers;
				}
			};

			// Offline, the request goes to the retry dialog together with the list view instead of
			// the queue.
			if (GlobalMethod.isNetworkAvailable(mActivity)) {
				requestQueue.add(sr);
			} else {
				GlobalMethod.showRetryDialog(mActivity, sr, mAdapterView);
			}
		} else
			loadMyWorldData();

	}

	private void fetchFromCache() {

		new LoadDatabaseStory().execute();

	}

	/**
	 * Reads the cached stories on a background thread and shows them in onPostExecute on the UI
	 * thread.
	 */
	class LoadDatabaseStory extends AsyncTask<Void, Void, Void> {

		List<MyWorldPost> list;

		@Override
		protected Void doInBackground(Void... params) {

			// Any database failure only leaves list as null, so onPostExecute skips the cache and
			// still starts the refresh.
			try {
				list = FirstMainPageActivity.dbController.getStories();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// the cache holds another timeline's posts until this one's first page has replaced it
			if (list != null && list.size() > 0
					&& getTimelineType().equals(searchType)) {

				myWorldPostList.addAll(list);

				Log.e("TIMELINE_API", "DB");
				super.onPostExecute(result);

			}
			// Runs even when nothing was added, so the no-data view and progress bar get their
			// final state.
			populateList();

			// setRefreshing only shows the header in this version of the list, so the refresh
			// itself is started here as a pull starts it
			mAdapterView.setRefreshing(true);
			refreshListener.onRefresh(mAdapterView);

		}

	}

	/**
	 * Replaces the database cache with the current head of the list. It runs on a background
	 * thread and only reads myWorldPostList.
	 */
	class UpdateDB extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only the global and user timelines are cached; other types never touch the
				// stored stories.
				if (searchType.equals("global") || searchType.equals("user")) {
					if (myWorldPostList != null && myWorldPostList.size() > 0) {
						// cache only the first 10 posts
						FirstMainPageActivity.dbController.deleteStory();
						for (int i = 0; i < myWorldPostList.size() && i < 10; i++) {
							FirstMainPageActivity.dbController
									.insertStory(myWorldPostList.get(i));
						}
					}
				}
			} catch (Exception e) {

				Log.e("Database Story", "can't perform db operation :: " + e);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

	}

	/**
	 * whenever the data set is changed then populate data.
	 */
	public void populateList() {

		if (myWorldPostList != null && myWorldPostList.size() > 0) 
		{
			Log.v("TIMELINE_API",
					"result_first_id: "
							+ (myWorldPostList.get(0)).getPostId());
			Log.v("TIMELINE_API",
					"result_last_id: "
							+ (myWorldPostList.get(myWorldPostList.size() - 1))
									.getPostId());
			noData.setVisibility(View.GONE);
		}

		else
			noData.setVisibility(View.VISIBLE);

		mAdapter.notifyDataSetChanged();
		progress.setVisibility(View.GONE);
	}

	/**
	 * Fetches the base URLs from the fixed GlobalUrls address and stores the user and post bases
	 * globally. It then either identifies the device first or goes straight to loadRefreshData.
	 */
	private void loadBaseUrls() {
		String url = GlobalUrls.URL_BASE + GlobalUrls.GET_URL_BASE;

		Log.e("PUNCH_URL", url);

		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", response + "");

						PuncBaseUrls punchBaseUrls = new PuncBaseUrls();

						punchEntity = punchBaseUrls.parseJSONRespone(response);

						GlobalVariable.PUNCH_USER_BASE_URL = punchEntity
								.getUserBaseUrl();
						GlobalVariable.PUNCH_POST_BASE_URL = punchEntity
								.getPostBaseUrl();

						// No user id yet means the device has to be identified before any timeline
						// request.
						if (GlobalVariable.PUNCH_USER_ID == null) {
							loadDeviceDetail();

						} else {
							Log.e("DOUBLE", "base url");
							loadRefreshData();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						createNoNetworkPopup("Error " + error);
						// This chain starts from a pull, so the refresh header is closed here on
						// failure.
						mAdapterView.onRefreshComplete();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");

				headers.put("app_version",
						GlobalMethod.getAppVersionCode(mActivity));

				return headers;
			}
		};

		requestQueue.add(sr);

	}

	/**
	 * Shows the same short toast for every error; the error text goes only to the log.
	 */
	private void createNoNetworkPopup(String error) {

		Log.e("PUNCH", "no network " + error);

		Toast.makeText(mActivity, "Network Not available!", Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * on pull to refresh load data.
	 */
	PullToRefreshBase.OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {

			// For example, with no post base URL yet a pull runs loadBaseUrls, then
			// loadDeviceDetail or loadRefreshData. With a URL, "global" or a modified preference
			// does a full reload and every other case an incremental refresh.
			Log.e("TIMELINE_API", "refresh" + searchType);

			if (GlobalVariable.PUNCH_POST_BASE_URL == null) {

				loadBaseUrls();
			} else {
				if (searchType.equals("global")
						|| isPreferenceModified()) {
					loadMyWorldData();

					// The flag is cleared right after the reload starts, so only the next pull
					// after a preference change reloads fully.
					if (isPreferenceModified()) {
						setPreferenceModified("false");
					}

				}

				else {

					loadRefreshData();
				}
			}

		}

	};

	/**
	 * load more data
	 */

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {

			// The global feed pages through its own endpoint; every other type pages through
			// loadMoreData.
			Log.e("TIMELINE_API", "load_more" + searchType);

			if (searchType.equals("global")) {
				loadGlobalTimelineData();
			} else {
				loadMoreData();
			}
		}

	};

	/**
	 * Stored as the string "true" or "false" under "PREFRENCES", so readers must use getString, as
	 * isPreferenceModified does. Nothing is written when the fragment is detached.
	 */
	protected void setPreferenceModified(String modified) {

		if (mActivity != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("PREFRENCES", modified);
			ed.commit();
		}

	}

	/**
	 * Checks only that an active connected network exists, not that the server can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private int currentFirstVisibleItem = 0;
	private int currentVisibleItemCount = 0;
	private int currentScrollState = 0;
	/**
	 * Shared guard for loadGlobalTimelineData, loadMyWorldData and loadMoreData: a call made while
	 * it is true does nothing. Each response and error callback of those requests clears it, and
	 * so does the item click handler.
	 */
	private boolean isLoading = false;

	/**
	 * Load data from url
	 */
	private void loadGlobalTimelineData() {

		// Used for both the first global page and each later page; the response handler tells them
		// apart by whether the list is empty.
		String url = GlobalVariable.PUNCH_POST_BASE_URL
				+ "post/globaltimeline";

		if (isLoading == false) {

			Log.e("TIMELINE_API", url);
			// Set before the request is built, so a second bottom-of-list event during this
			// request is ignored.
			isLoading = true;
			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.e("PUNCH_TEST_TIMELINE", counter + ":::"
									+ response.toString().substring(0, 20));

							MyWorldParser parser = new MyWorldParser();
							List<MyWorldPost> list = parser
									.parseJSONRespone(response);

							// An empty list means this is the first page: it fills the list,
							// closes the refresh header and rewrites the cache. Any other response
							// is an older page appended at the end.
							if (myWorldPostList == null
									|| myWorldPostList.size() == 0) {

								// Records that the cache now belongs to the global feed, which
								// LoadDatabaseStory compares against later.
								setTimelineType("global");

								if (list != null)
									myWorldPostList.addAll(list);
								populateList();
								mAdapterView.onRefreshComplete();

								new UpdateDB().execute();

							} else {

								if (list != null) {

									myWorldPostList.addAll(list);
									populateList();
								}

								// a full page means more posts may follow
								if (list != null && list.size() >= LIMIT)
									mAdapterView.onLoadMoreComplete(false);
								else
									mAdapterView.onLoadMoreComplete(true);
							}
							isLoading = false;

						}
					},

					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							Log.v("MY_WORLD_FRAGMENT", error.getMessage()
									+ "NO NETWORK");
							createNoNetworkPopup("ERROR " + error);
							progress.setVisibility(View.GONE);
							mAdapterView.onLoadMoreComplete(false);
							isLoading = false;
						}

					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					HashMap<String, String> headers = new HashMap<String, String>();

					headers.put("limit", LIMIT + "");
					headers.put("app_version",
							GlobalMethod.getAppVersionCode(getActivity()));

					if (GlobalMethod.getDeviceID(mActivity).equals(
							"ADMIN_DEVICE_ID_PLACEHOLDER"))
						headers.put("show_abused_post", "true");

					// The cursor is the oldest post, with get_latest "false". The first page sends
					// neither, so the server picks the starting point.
					if (myWorldPostList != null && myWorldPostList.size() != 0) {

						String firstId = myWorldPostList
								.get(myWorldPostList.size() - 1).getPostId();
						String firstGroup = myWorldPostList
								.get(myWorldPostList.size() - 1).getPostGroup();

						headers.put("get_latest", "false");
						headers.put("last_id", firstId);
						headers.put("last_group", firstGroup);

						for (Entry<String, String> e : headers.entrySet()) {
							Log.e("TIMELINE_API",
									e.getKey() + ": " + e.getValue());
						}
					}

					return headers;
				}
			};

			if (GlobalMethod.isNetworkAvailable(mActivity)) {
				requestQueue.add(sr);
			} else {
				GlobalMethod.showRetryDialog(mActivity, sr, mAdapterView);
			}
		}
	}

	/**
	 * Fully replaces the list with the first page of this timeline. It does nothing without a post
	 * base URL or while another load runs.
	 */
	private void loadMyWorldData() {

		if (GlobalVariable.PUNCH_POST_BASE_URL != null && isLoading == false) {

			isLoading = true;
			String url = GlobalVariable.PUNCH_POST_BASE_URL + "post/timeline";

			Log.e("TIMELINE_API", url);

			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.e("PUNCH_TEST_TIMELINE", counter + ":::"
									+ response.toString().substring(0, 20));

							MyWorldParser parser = new MyWorldParser();
							List<MyWorldPost> list = parser
									.parseJSONRespone(response);
							
							// Clearing first makes this a replace rather than an append, so a
							// reload never duplicates posts.
							myWorldPostList.clear();
							if (list != null)
								myWorldPostList.addAll(list);
							populateList();
							
							    new UpdateDB().execute();

							isLoading = false;
							mAdapterView.onRefreshComplete();
							isNewTimeline = false;
							// By now getHeaders has already turned "global" into "user", so a
							// global reload records the cache as "user"; setTimelineType ignores
							// other types.
							setTimelineType(searchType);

						
						}
					},

					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {


							createNoNetworkPopup("ERROR " + error);
							// Both indicators are closed because this load can start from a pull
							// or from the initial load.
							mAdapterView.onLoadMoreComplete(false);
							mAdapterView.onRefreshComplete();
							Log.v("MY_WORLD_FRAGMENT", error.getMessage()
									+ "NO NETWORK");
							progress.setVisibility(View.GONE);
							isLoading = false;
						}

					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					HashMap<String, String> headers = new HashMap<String, String>();

					// the global timeline is reloaded as the user's own timeline
					if (searchType.equals("global")) {
						searchType = "user";
						searchId = GlobalVariable.PUNCH_USER_ID;
						searchGroup = GlobalVariable.PUNCH_USER_GROUP;
					}
					headers.put("searchtype", searchType);
					headers.put("id", searchId);
					headers.put("group", searchGroup);
					headers.put("limit", LIMIT + "");

					if (GlobalMethod.getDeviceID(mActivity).equals(
							"ADMIN_DEVICE_ID_PLACEHOLDER"))
						headers.put("show_abused_post", "true");

					for (Entry<String, String> e : headers.entrySet()) {
						Log.e("TIMELINE_API", e.getKey() + ": " + e.getValue());
					}

					if (getActivity() != null) {
						headers.put("app_version",
								GlobalMethod.getAppVersionCode(getActivity()));
					}

					return headers;
				}
			};

			if (GlobalMethod.isNetworkAvailable(mActivity)) {
				requestQueue.add(sr);
			} else {
				GlobalMethod.showRetryDialog(mActivity, sr, mAdapterView);
			}
		}

	}

	/**
	 * Appends the next page of older posts. It is skipped while a refresh or another load runs, or
	 * before the base URL is known.
	 */
	private void loadMoreData() {

		if (!isRefreshing && GlobalVariable.PUNCH_POST_BASE_URL != null
				&& isLoading == false) {

			isLoading = true;

			String url = GlobalVariable.PUNCH_POST_BASE_URL + "post/timeline";

			Log.e("TIMELINE_API", url);

			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.e("PUNCH_TEST_TIMELINE", counter + ":::"
									+ response.toString().substring(0, 20));

							MyWorldParser parser = new MyWorldParser();
							List<MyWorldPost> list = parser
									.parseJSONRespone(response);

							if (list != null) {
								myWorldPostList.addAll(list);
								populateList();
							}

							isLoading = false;
							// A full page leaves paging open; anything shorter, including a null
							// or empty response, ends it.
							if (list != null && list.size() >= LIMIT)
								mAdapterView.onLoadMoreComplete(false);
							else
								mAdapterView.onLoadMoreComplete(true);

							isNewTimeline = false;
						}
					},

					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							createNoNetworkPopup("ERROR " + error);
							mAdapterView.onLoadMoreComplete(false);
							Log.v("MY_WORLD_FRAGMENT", error.getMessage()
									+ "NO NETWORK");
							progress.setVisibility(View.GONE);
							isLoading = false;

						}

					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					HashMap<String, String> headers = new HashMap<String, String>();

					// The fields are read when the queue sends the request, so a later
					// setParameters call changes the next page's headers.
					headers.put("searchtype", searchType);
					headers.put("id", searchId);
					headers.put("group", searchGroup);
					headers.put("limit", LIMIT + "");

					if (myWorldPostList != null && myWorldPostList.size() > 0) {

						String lastId = myWorldPostList
								.get(myWorldPostList.size() - 1).getPostId();
						String lastGroup = myWorldPostList
								.get(myWorldPostList.size() - 1).getPostGroup();
						headers.put("last_id", lastId + "");
						headers.put("last_group", lastGroup + "");
					}
					if (GlobalMethod.getDeviceID(mActivity).equals(
							"ADMIN_DEVICE_ID_PLACEHOLDER"))
						headers.put("show_abused_post", "true");

					for (Entry<String, String> e : headers.entrySet()) {
						Log.e("TIMELINE_API", e.getKey() + ": " + e.getValue());
					}

					if (getActivity() != null) {
						headers.put("app_version",
								GlobalMethod.getAppVersionCode(getActivity()));
					}

					return headers;
				}
			};

			if (GlobalMethod.isNetworkAvailable(mActivity)) {
				requestQueue.add(sr);
			} else {
				GlobalMethod.showRetryDialog(mActivity, sr, mAdapterView);
			}
		}
	}

	/**
	 * Returns "" until a load has stored a type, so on the first run the cache is never shown.
	 */
	protected String getTimelineType() {

		return PreferenceManager.getDefaultSharedPreferences(
				mActivity).getString("TIMELINE", "");
	}

	protected void setTimelineType(String type) {

		// Only "user" and "global" are stored, matching the two types UpdateDB caches.
		if (type.equals("user") || type.equals("global")) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("TIMELINE", type);
			ed.commit();
		}

	}

	/**
	 * True only when the stored string equals "true"; a missing key counts as "false".
	 */
	protected boolean isPreferenceModified() {

		return PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("PREFRENCES", "false").equals("true");

	}

	/**
	 * Saves nothing extra; the list is rebuilt by the next onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs the same logged-in check as the new-post button: still logged out reopens the login
	 * popup, otherwise the image picker opens.
	 */
	@Override
	public void finishLogin() {

		if (!GlobalMethod.isLoggedIn()) {
			Toast.makeText(mActivity,
					"You have to log in for message posting",
					Toast.LENGTH_SHORT).show();
			MyLoginPopup loginpopup = new MyLoginPopup(mActivity, MyWorldFragment.this,
					MyWorldFragment.this);
			loginpopup.showPopUp();
		} else {
		
			ImageUtil.openImageIntent(MyWorldFragment.this);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == MainApplication.RESULT_LOAD_IMAGE
				&& resultCode == Activity.RESULT_OK) {

			// Gives a path string, or null when no image could be resolved, in which case nothing
			// opens.
			String selectedImageUri = ImageUtil.onActivityResult(mActivity, requestCode, resultCode, data);
			
			if (selectedImageUri != null) {

				Intent intent = new Intent(mActivity,
						ExpressionPhotoActivity.class);

				Bundle bundle = new Bundle();
				Log.e("IMGAE_CRASH", "inside onactivityresult"
						+ selectedImageUri);
				Log.e("IMGAE_CRASH", "inside onactivityresult string"
						+ selectedImageUri.toString());

				bundle.putString("image_path",
						selectedImageUri.toString());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}

		}
		
		else if (requestCode == 7777 && resultCode == Activity.RESULT_OK) {

			// Result of the detail screen opened with request code 7777.
			Bundle bundle = data.getExtras();
			ArrayList<MyWorldPost> list = (ArrayList<MyWorldPost>) bundle
					.getSerializable("list");
			// A returned list replaces the current one and rewrites the cache. Without a list, a
			// "type" of "my_profile" swaps in the profile screen when the host is
			// FirstMainPageActivity.
			if (list != null) {
				myWorldPostList.clear();
				myWorldPostList.addAll(list);
				mAdapter.notifyDataSetChanged();

				new UpdateDB().execute();

			}else if(bundle.getString("type").equals("my_profile"))
			{
				MyProfileFragment fragment = new MyProfileFragment();
				
				if(getActivity() instanceof FirstMainPageActivity)
				{
					((FirstMainPageActivity)getActivity()).switchContent(fragment);
				}
				
			}
		}

		// Every result, including those handled above, is forwarded to the Facebook helper so its
		// login flow can finish.
		if (MainApplication.mSimpleFacebook != null)
			MainApplication.mSimpleFacebook.onActivityResult(mActivity,
					requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume; the receiver is active only while the fragment
		// is resumed.
		mActivity.unregisterReceiver(receiver);

	}

	/**
	 * Handles the UploadService broadcast. It re-enables the new-post button, and on success shows
	 * the credit layer, refreshes the list and shares the returned feed text.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("receiver received");

			// Null when no upload animation was started while this fragment was resumed.
			if (frameAnimation != null)
				frameAnimation.stop();
			newpost.setBackgroundResource(R.drawable.pluswhite);
			newpost.setClickable(true);

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String message = bundle.getString("message");
				String feedMessage = bundle
						.getString("feed");
				Log.e("UPLOAD_SERVICE", "uploaded " + message);

				if (bundle.getInt("result") == Activity.RESULT_OK) {
					Toast.makeText(mActivity, "Upload complete.",
							Toast.LENGTH_LONG).show();
					showCreditPopup();
					// Starts the refresh by hand, the same way LoadDatabaseStory does.
					mAdapterView.setRefreshing(true);
					refreshListener.onRefresh(mAdapterView);

					Log.e("DOUBLE", "recieve");
					// Sharing happens only when the upload returned a feed message.
					if (feedMessage != null)
						GlobalMethod.shareOnSocialNetwork(mActivity,
								feedMessage, onPublishListener);
				} else
					Toast.makeText(mActivity, "Upload failed",
							Toast.LENGTH_LONG).show();

			}

		}
	};

	private SlidingLayer slideLayer;

	/**
	 * Registers the receiver and restores the button from MainApplication.uploadRunning, because
	 * broadcasts sent while paused are missed. Upload running shows the cloud animation and blocks
	 * new posts.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mActivity.registerReceiver(receiver, new IntentFilter(
				UploadService.NOTIFICATION));

		if (MainApplication.uploadRunning) {
			newpost.setBackgroundResource(R.drawable.cloud_animation);
			frameAnimation = (AnimationDrawable) newpost.getBackground();
			frameAnimation.start();
			newpost.setClickable(false);

		} else if (MainApplication.uploadRunning == false) {
			if (frameAnimation != null)
				frameAnimation.stop();
			newpost.setBackgroundResource(R.drawable.pluswhite);
			newpost.setClickable(true);
		}

		// Restores the user details from shared preferences when the global id is not set yet.
		if (GlobalVariable.PUNCH_USER_ID == null)
			GlobalMethod.loadDataFromSharedPreference(mActivity);

	}

	/**
	 * Slides the credit layer open and closes it again after 3000 ms on the UI thread.
	 */
	protected void showCreditPopup() {
		
		slideLayer.openLayer(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				slideLayer.closeLayer(true);
				
			}
		}, 3000);

	}

	@Override
	public void facebookLogin() {
		// Kept in MainApplication so onActivityResult can forward results to the same instance.
		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
		MainApplication.mSimpleFacebook.login(mOnLoginListener);
	}

	/**
	 * Reports the result of a social share started by the upload receiver to the user with toasts.
	 */
	final OnPublishListener onPublishListener = new OnPublishListener() {

		@Override
		public void onFail(String reason) {

			Toast.makeText(mActivity, "Failed to share. Try again!",
					Toast.LENGTH_SHORT).show();

			Log.w("PUNCH_FACEBOOK", "Failed to publish" + reason);
		}

		@Override
		public void onException(Throwable throwable) {

			Toast.makeText(mActivity, "Failed to share. Try again!",
					Toast.LENGTH_SHORT).show();
			Log.e("PUNCH_FACEBOOK", "Bad thing happened", throwable);
		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onComplete(String postId) {

			Toast.makeText(mActivity, "Published successfully.",
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Closes the progress dialog on every outcome except loading. On success it passes the
	 * profile, together with this fragment, to GlobalMethod.profileCompelted.
	 */
	public OnLoginListener mOnLoginListener = new OnLoginListener() {

		String TAG = "FacebookUtils  --  mOnLoginListener";

		/**
		 * when error while login happens
		 */
		@Override
		public void onException(Throwable throwable) {

			hideDialog();
			Log.e(TAG, "Bad thing happened", throwable);
		}

		/**
		 * When error occurs while facebook login
		 */
		@Override
		public void onFail(String reason) {

			hideDialog();
			Log.w(TAG, "Failed to login");
		}

		/**
		 * When facebook login successfully
		 */
		@Override
		public void onLogin(Profile pro) {
			Log.e(TAG, "Logged");

			hideDialog();
			GlobalMethod.profileCompelted(MyWorldFragment.this, mActivity, pro);
		}

		/**
		 * when login request in process.
		 */
		@Override
		public void onLoading() {
			Log.e(TAG, "onThinking");
		}
	};

	private void showDialog() {
		try {
			// initialze the progress dialog
			mProgress = ProgressDialog.show(mActivity, "Loading",
					"fetching data...", true);
		} catch (Exception e) {

		}

	}

	/**
	 * mProgress is null unless showDialog ran; the catch absorbs that case as well as any hide
	 * failure.
	 */
	private void hideDialog() {
		try {
			mProgress.hide();
		} catch (Exception e) {

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later step uses this reference, and this lifecycle call runs before onCreateView.
		mActivity = activity;
	}

	/**
	 * Replaces the four search values without reloading the list or updating the heading or
	 * adapter; only requests built afterwards use them.
	 */
	@Override
	public void setParameters(Bundle data) {

		searchType = data.getString("type");
		searchId = data.getString("id");
		searchGroup = data.getString("group");
		searchName = data.getString("name");
		Log.e("TAG", "1" + searchType);
		Log.e("TAG", searchId + "");
		Log.e("TAG", searchGroup + "");
		Log.e("TAG", searchName);

	}

	

}
