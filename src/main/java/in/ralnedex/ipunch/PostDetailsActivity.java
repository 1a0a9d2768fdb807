/*
 * Shows a swipeable pager of posts, each with its author's reaction animation, a points counter
 * and slide-in layers for confirmation, login and credit messages. Posts arrive either as a list
 * passed in from another screen or as a single post id from a notification. When the user nears
 * the end of the pager, more posts are fetched page by page through Volley and appended to the
 * shared allPosts list that the adapter also reads. The activity serves as the adapter's callback
 * for score changes, animations, saved expressions, login and abuse reports. On back it returns
 * the updated list to the caller.
 */
package in.ralnedex.ipunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.adapter.PostDetailPagerAdapter;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.interfaces.AnimationCallback;
import in.ralnedex.punch.interfaces.CounterCallback;
import in.ralnedex.punch.interfaces.FacebookCallback;
import in.ralnedex.punch.interfaces.ReportAbuseCallback;
import in.ralnedex.punch.interfaces.SaveExpressionCallBack;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyWorldParser;
import in.ralnedex.punch.socialnetworking.MyLoginPopup;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.AnimatedCounterView;
import in.ralnedex.punch.view.PunchAnimationView;
import in.ralnedex.punch.view.SlidingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Shows details of posts in a swipeable pager.
 *
 */
@SuppressLint("NewApi")
public class PostDetailsActivity extends Activity implements CounterCallback,AnimationCallback,
SaveExpressionCallBack,SocialLoginCallback,FacebookCallback,ReportAbuseCallback{

	private TextView creditText;
	private AnimatedCounterView counter;
	private RelativeLayout counterLayout;
	private SlidingLayer confirmSlide;
	private SlidingLayer loginSlide;
	/**
	 * Number of confirmation popups shown so far. It is loaded from preferences in onCreate and
	 * written back in playAnimation, and stops growing at 5.
	 */
	private int confirmCount = 0;
	private TextView heading;
	/**
	 * Static, so its value is shared across instances. It is reset on every page change and set to
	 * true only when the current post's reaction animation actually starts.
	 */
	public static boolean animationPlayed = false;
	private RequestQueue requestQueue;
	protected String TAG="POST_DETAIL_ACTIVITY";
	int MY_SOCKET_TIMEOUT_MS = 10000;
	private EasyTracker easyTracker;
	protected String searchType;
	private String searchName;
	private int deviceHeight;
	private int imageHeight;
	private SharedPreferences sharedPreferences;
	private SlidingLayer giftSlide;
	private AQuery aquery;
	private ImageView newPost;
	private AnimationDrawable frameAnimation;
	PostDetailPagerAdapter adapter;
	protected PunchAnimationView punchAnimationView;
	

	/**
	 * Set when the new-post button needed a login first, so that finishLogin knows to open the
	 * image picker once login completes.
	 */
	protected boolean openImageIntent = false;
	private ImageView userImage;
	private PopupWindow pwSettings;
	private int currentPosition;
	ViewPager pager;
	private View timelineTutorial;
	/**
	 * Shows the action tutorial until the user taps it away.
	 */
	private Runnable showTutorial=new Runnable() {

		@Override
		public void run() {
			timelineTutorial.setVisibility(View.VISIBLE);
			timelineTutorial.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					timelineTutorial.setVisibility(View.GONE);
					// Persisting false makes onCreate skip scheduling the tutorial on later
					// launches.
					Editor ed = sharedPreferences.edit();
					ed.putBoolean("show_action_tutorial", false);
					ed.commit();

				}
			});
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// There are two entry paths. A non-null "list" extra means the caller passes its loaded
		// posts and search context. Otherwise the activity was opened for a single post, for
		// example from a notification.
		previousList = (ArrayList<MyWorldPost>) getIntent().getSerializableExtra("list");
		fromNotification = getIntent().getExtras().getBoolean("notification",false);
		if(previousList != null)
		{
			allPosts.addAll(previousList);
			pageNo = getIntent().getIntExtra("page_no",0);
			searchType = getIntent().getStringExtra("search_type");
			searchId = getIntent().getStringExtra("search_id");
			searchGroup = getIntent().getStringExtra("search_group");
			searchName = getIntent().getStringExtra("search_name");
		}else{
			// With no list, only one placeholder post is built from the id, group and image
			// extras, and searchType becomes "MY WORLD". Any other value than "global" sends later
			// loads to the user timeline endpoint.
			GlobalMethod.loadDatafromSharedPreference(this);
			searchType = "MY WORLD";
			searchName = "MY WORLD";
			type = getIntent().getStringExtra("type");
			searchId = getIntent().getStringExtra("id");
			searchGroup = getIntent().getStringExtra("group");
			String image  = getIntent().getStringExtra("image");
			
			MyWorldPost entity = new MyWorldPost();
			entity.setPostId(searchId);
			entity.setPostGroup(searchGroup);
			entity.setPostImage(image);
			// The "type" extra is required on this path, since equals is called on it directly.
			if(type.equals("detail_page")){
				entity.setDetailPageNotification(true);
			}
			allPosts.add(entity);
		}
		// pageNo is read again after both branches, so the single-post path also gets a start
		// page, defaulting to 0.
		pageNo = getIntent().getIntExtra("page_no",0);
		setContentView(R.layout.activity_post_detail);

		aquery = new AQuery(this);

		heading = (TextView)findViewById(R.id.detailpost_heading);
		counterLayout = (RelativeLayout)findViewById(R.id.detailpost_points);
		giftSlide = (SlidingLayer)findViewById(R.id.sliding_layer_gift);
		creditText = (TextView)findViewById(R.id.credit_text);
		confirmSlide = (SlidingLayer) findViewById(R.id.sliding_layer_confirm);
		loginSlide = (SlidingLayer) findViewById(R.id.login_layer_confirm);

		/**
		 * Initialize points counter.
		 */
		counter = new AnimatedCounterView(this);
		// The counter view is added in code, not in the layout. changeScore and save update it.
		counterLayout.addView(counter);


		requestQueue = RequestManager.getRequestQueue();
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
		easyTracker.send(MapBuilder.createEvent("ActionPage", " :" + searchType, searchName, null).build());

		pager = (ViewPager)findViewById(R.id.post_detail_pager);

		// The adapter holds the same allPosts list instance. Appending to allPosts and calling
		// notifyDataSetChanged is therefore enough to show new pages.
		adapter = new PostDetailPagerAdapter(this, allPosts, this, this, this,this, searchId, searchGroup);
		pager.setAdapter(adapter);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceHeight = displaymetrics.heightPixels;
		// The animation overlay takes roughly the image area. For example, 1920 px gives 1920/2 -
		// 100 = 860, and 800 px gives 800*35/100 = 280.
		if(deviceHeight > 1000){
			imageHeight = (deviceHeight)/2 - 100;
		}
		else{
			imageHeight = deviceHeight * 35/100;
		}

		punchAnimationView = (PunchAnimationView) findViewById(R.id.post_punch_animation);
		punchAnimationView.getLayoutParams().height = imageHeight;
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Each new page starts without a played animation, and any layer still open from
				// the previous page is closed first.
				animationPlayed = false;
				adapter.setActivePage(position);

				if(confirmSlide.isOpened()){
					confirmSlide.closeLayer(true);
				}

				if(giftSlide.isOpened()){
					giftSlide.closeLayer(true);
				}

				if(loginSlide.isOpened()){
					loginSlide.closeLayer(true);
				}

				punchAnimationView.stopAnimation();
				adapter.closeSlidingLayer();

				// A post's reaction plays only when it has no abuse reports and its image is
				// already loaded. Otherwise animationPlayed stays false.
				if(position < allPosts.size()){
					int reported = allPosts.get(position).getReportedAbuse();
					if(reported == 0){
						String reaction = allPosts.get(position).getAuthor().getAuthorReaction();
						if(reaction != null && adapter.isImageLoaded(position)){
							punchAnimationView.stopAnimation();
							punchAnimationView.playAnimation(reaction);
							animationPlayed = true;
						}
					}
				}

				// Fetching starts when one of the last two pages is selected. With 10 posts,
				// selecting position 8 or 9 triggers it. A single post never triggers it.
				if(allPosts.size() >= 2 && position >= allPosts.size() - 2){
					loadMoreData();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

				// The overlay is cleared while the user drags between pages, so an old frame is
				// not left over the next image.
				punchAnimationView.clearLastScreen();

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});


		// Notification launches stay on page 0 and skip this initial selection.
		if(fromNotification == false){
			pager.setCurrentItem(pageNo);
			pager.setSelected(true);
			// Page 0 is already the current item, so selecting it fires no page change. This block
			// therefore repeats the onPageSelected animation work by hand.
			if(pageNo == 0){
				adapter.setActivePage(0);
				punchAnimationView.stopAnimation();
				int reported = allPosts.get(pageNo).getReportedAbuse();
				if(reported == 0){
					String reaction = allPosts.get(pageNo).getAuthor().getAuthorReaction();
					if(reaction != null){
						if(adapter.isImageLoaded(0)){
							animationPlayed = true;
							punchAnimationView.playAnimation(reaction);
						}else{
							animationPlayed = false;
						}
					}
				}

			}
		}

		menu = findViewById(R.id.detailpost_slider);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();overridePendingTransition(R.anim.nothing,R.anim.slide_out);;

			}
		});

		newPost = (ImageView)findViewById(R.id.detailpost_newpost);
		newPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A logged-out user gets the login popup first. openImageIntent makes finishLogin
				// open the picker after login succeeds.
				if(GlobalMethod.isLoggedIn() == false){
					Toast.makeText(PostDetailsActivity.this, "You have to log in for message posting", Toast.LENGTH_SHORT).show();
					MyLoginPopup popup = new MyLoginPopup(PostDetailsActivity.this,PostDetailsActivity.this,PostDetailsActivity.this);
					popup.showPopUp();
					openImageIntent = true;
				}else{
					ImageUtil.openImageIntent(PostDetailsActivity.this);
				}


			}
		});

		heading.setText(searchName);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// sharedPreferences is assigned twice from the default preferences. Both reads come from
		// the same store.
		confirmCount = sharedPreferences.getInt("CONFIRMATION_COUNT", 0);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(PostDetailsActivity.this);
		boolean actionTutorial = sharedPreferences.getBoolean(
				"show_action_tutorial", true);
		// The tutorial appears 5 seconds after creation. It stays visible until tapped or
		// dismissed by back.
		if (actionTutorial) {
			timelineTutorial = findViewById(R.id.tutorial_action);
			Handler myHandler = new Handler();
			myHandler.postDelayed(showTutorial, 5 * 1000);
		}
	}

	/**
	 * This list is the single source for the pager. It is appended to by both loaders, reset by
	 * onNewIntent and returned to the caller on back.
	 */
	private ArrayList<MyWorldPost> allPosts = new ArrayList<MyWorldPost>();
	private ArrayList<MyWorldPost> previousList;
	private int pageNo;
	private int LIMIT=10;
	/**
	 * Holds the last post id already sent as a paging cursor. isLoading compares against it to
	 * avoid requesting the same page twice.
	 */
	protected String previous_id = "";
	private View menu;
	private boolean fromNotification;
	private Object type;
	protected String searchId;
	protected String searchGroup;

	/**
	 * A null base URL is treated as no network. The "global" search type uses the global timeline,
	 * and every other type uses the user timeline.
	 */
	public void loadMoreData() {
		if(GlobalVariable.PUNCH_POST_BASE_URL != null){
			if(searchType.equals("global")){
				loadGloablData();
			}else{
				loadUserData();
			}
		}else{
			Toast.makeText(this, "Network Not Available, Try Again!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This fetches the next page of the current search. Paging is by cursor, not by page number:
	 * the request carries the id and group of the last post held.
	 */
	public void loadUserData() {
		if(!isLoading()){
			String url = GlobalVariable.PUNCH_POST_BASE_URL + "post/timeline";
			Log.e("TIMELINE_API",url);

			JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url,null, 
					new Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					// A null list from the parser leaves the pager unchanged.
					List<MyWorldPost> list = (new MyWorldParser()).parseJSONRespone(response);
					if(list != null){
						allPosts.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}

			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// On failure the pager is made visible and the adapter's progress indicator is
					// stopped, so the user is not left on a spinner.
					Log.v(TAG,error.getMessage()+"NO NETWORK");
					createNetworkAlert("ERROR "+error);

					pager.setVisibility(View.VISIBLE);
					adapter.stopProgress();

				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();

					// These search headers come from the intent, so they scope the timeline to the
					// same search the caller showed.
					headers.put("searchtype", searchType);
					headers.put("id", searchId);
					headers.put("group", searchGroup);
					headers.put("limit", ""+LIMIT);

					// The cursor is read when Volley builds the headers. Recording it in
					// previous_id here is what makes isLoading block a repeat request for the same
					// last post.
					String lastId = allPosts.get(allPosts.size() - 1).getPostId();
					String lastGroup = allPosts.get(allPosts.size() - 1).getPostGroup();

					previous_id = lastId;
					headers.put("get_latest", "false");
					headers.put("last_id", lastId);
					headers.put("last_group", lastGroup);

					if(GlobalMethod.getDeviceID(PostDetailsActivity.this).equals("352136067657359")){
						headers.put("show_abused_post", "true");
					}
					for (Map.Entry<String, String> e : headers.entrySet()) {

						Log.e("TIMELINE_API", e.getKey()+": "+e.getValue());

					} 
					// app_version is added after the logging loop, so it does not appear in the
					// logged headers.
					headers.put("app_version", GlobalMethod.getAppVersionCode(PostDetailsActivity.this));
					return headers;
				};

			};
			requestQueue.add(sr);
		}
	}
	/**
	 * This returns true when the last post's id equals the last cursor sent. For example, after a
	 * request with last_id "p10", isLoading is true until a response appends posts ending at a
	 * different id such as "p20". The "" + prefix turns a null id into "null" before the
	 * comparison.
	 */
	private boolean isLoading() {

		String lastId = "" + allPosts.get(allPosts.size() - 1).getPostId();
		if(lastId.equals(previous_id)){
			return true;
		}
		return false;
	}

	/**
	 * This works the same way as loadUserData, but against the global timeline. It sends only
	 * limit and the last-post cursor, with no search fields.
	 */
	public void loadGloablData() {
		if(!isLoading()){
			String url = GlobalVariable.PUNCH_POST_BASE_URL + "post/globaltimeline";
			Log.e("TIMELINE_API",url);

			JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url,null, 
					new Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					List<MyWorldPost> list = (new MyWorldParser()).parseJSONRespone(response);
					if(list != null){
						allPosts.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}

			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					Log.v(TAG,error.getMessage()+"NO NETWORK");
					pager.setVisibility(View.VISIBLE);
					adapter.stopProgress();
					createNetworkAlert("ERROR "+error);

				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// LIMIT is 10, so each request asks for up to 10 more posts.
					headers.put("limit", ""+LIMIT);

					String lastId = allPosts.get(allPosts.size() - 1).getPostId();
					String lastGroup = allPosts.get(allPosts.size() - 1).getPostGroup();

					previous_id = lastId;
					headers.put("get_latest", "false");
					headers.put("last_id", lastId);
					headers.put("last_group", lastGroup);

					if(GlobalMethod.getDeviceID(PostDetailsActivity.this).equals("352136067657359")){
						headers.put("show_abused_post", "true");
					}

					for (Map.Entry<String, String> e : headers.entrySet()) {

						Log.e("TIMELINE_API", e.getKey()+": "+e.getValue());

					} 
					headers.put("app_version", GlobalMethod.getAppVersionCode(PostDetailsActivity.this));

					return headers;
				};

			};
			requestQueue.add(sr);
		}
	}
	protected void createNetworkAlert(String string) {

		if (string != null) {

			Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (timelineTutorial != null && timelineTutorial.getVisibility() == View.VISIBLE) {
			timelineTutorial.setVisibility(View.GONE);
			Editor ed = sharedPreferences.edit();
			ed.putBoolean("show_action_tutorial", false);
			ed.commit();
		}

		// An open adapter layer is closed first. A notification launch hands off to GlobalMethod
		// and finishes. Any other launch cancels pending requests and returns the updated list.
		if(adapter.isSlidingLayerOpen()){

			adapter.closeSlidingLayer();

		}else if(fromNotification){
			GlobalMethod.onBackPressFromNotification(PostDetailsActivity.this);
			finish();
			overridePendingTransition(R.anim.nothing,R.anim.slide_out);;
		}else{
			// The filter accepts every request, so every request in the shared queue is cancelled,
			// including those not made by this screen.
			requestQueue.cancelAll(new RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});

			Intent output = new Intent();
			// updatePost runs before the list is attached, so the caller receives the current
			// expression counts.
			updatePost();
			output.putExtra("list", allPosts);
			setResult(RESULT_OK, output);
			finish();
			overridePendingTransition(R.anim.nothing,R.anim.slide_out);;
		}	
	}
	/**
	 * This copies each page's expression count from the adapter into the matching post. Positions
	 * where the adapter returns null keep their old count.
	 */
	private void updatePost()
	{
		int i;

		for (i = 0; i < allPosts.size(); i++) {

			if (adapter.getDetails(i) != null) {
				allPosts.get(i).setExpressionCount(adapter.getDetails(i).getExpressionCount());
			}

		}

	}
	/**
	 * One acquired point adds five available points. For example, a score of 2 adds 2 acquired and
	 * 10 available points before the counter is animated.
	 */
	@Override
	public void changeScore(int score) {
		GlobalVariable.AVAILABLE_PUNCH_POINTS+=score*5;
		GlobalVariable.ACQUIRED_PUNCH_POINTS+=score;
		counter.changeScore(score);
	}

	/**
	 * The animation always plays. Only valid expressions count toward the confirmation popup,
	 * which appears for the first five of them across launches.
	 */
	@Override
	public void playAnimation(String expression,boolean isValid) {
		punchAnimationView.playAnimation(expression);

		if(isValid == true){
			if(confirmCount < 5){
				confirmCount++;
				showConfirmationPopup();
			}
		}


		// confirmCount stops growing at 5 here, so the stored count also stays at most 5.
		if (confirmCount <=5) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(PostDetailsActivity.this);
			Editor ed = sharedPreferences.edit();
			ed.putInt("CONFIRMATION_COUNT", confirmCount);
			ed.commit();
		}

	}

	private void showConfirmationPopup(){
		confirmSlide.openLayer(true);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An image chosen from the picker opens ExpressionPhotoActivity with its path. A null path
		// or a cancelled pick does nothing.
		if(requestCode == MainApplication.RESULT_LOAD_IMAGE){
			if(resultCode == Activity.RESULT_OK){

				String selectedImageUri = ImageUtil.onActivityResult(this, requestCode, resultCode, data);

				if (null != selectedImageUri) {
					Intent intent = new Intent(this,ExpressionPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("image_path",selectedImageUri);
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}
		}
		// Every result is also passed to SimpleFacebook when it exists, so the login flow can
		// complete.
		if (MainApplication.mSimpleFacebook != null) { 
			MainApplication.mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		}

	}

	/**
	 * The receiver is registered here and unregistered in onPause, so upload broadcasts are
	 * handled only while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		/* Register for the particular broadcast based on ACTION string */
		IntentFilter filter = new IntentFilter(UploadService.NOTIFICATION);
		registerReceiver(receiver, filter);
		// While an upload runs, the new-post button shows the cloud animation and is not
		// clickable. Otherwise the plus icon and clicks are restored.
		if(MainApplication.uploadRunning){
			newPost.setImageDrawable(null);
			newPost.setBackgroundResource(R.drawable.cloud_animation);
			frameAnimation = (AnimationDrawable) newPost.getBackground();
			frameAnimation.start();
			newPost.setClickable(false);
		}
		else if(!MainApplication.uploadRunning){
			if(frameAnimation != null){
				frameAnimation.stop();
			}
			newPost.setImageResource(R.drawable.pluswhite);
			newPost.setClickable(true);
		}

		Log.e("ACTION_POINTS", GlobalVariable.AVAILABLE_PUNCH_POINTS+"");
	}

	@Override
	public void onPause() {
		super.onPause();

		/* Unregister the receiver */
		unregisterReceiver(receiver);
	}




	/**
	 * Upload broadcasts always restore the new-post button. A bundle whose "result" is RESULT_OK
	 * also shows the congratulation layer and, if a "feed" text is present, shares it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			if(frameAnimation != null){
				frameAnimation.stop();
			}
			newPost.setBackgroundResource(R.drawable.pluswhite);
			newPost.setClickable(true);
			Bundle bundle = intent.getExtras();  
			if (bundle != null) {  

				String message = bundle.getString("message"); 
				String feedMessage = bundle.getString("feed"); 
				Log.e("UPLOAD_SERVICE", "uploaded"+message);
				// Activity.RESULT_OK counts as a successful upload. Any
				// other value counts as failure.
				if(bundle.getInt("result") == Activity.RESULT_OK){

					Toast.makeText(PostDetailsActivity.this, "Upload completed ", Toast.LENGTH_LONG).show();
					showCreditPopup(getResources().getString(R.string.post_congratulation));
					if(feedMessage != null){
						GlobalMethod.shareOnSocialNetwork(PostDetailsActivity.this, feedMessage, onPublishListener); 
					}

				}else{

					Toast.makeText(PostDetailsActivity.this, "Upload failed", Toast.LENGTH_LONG).show();
				}

			}  
		}  
	};

	/**
	 * These callbacks report the outcome of the share started after a successful upload. onLoading
	 * does nothing.
	 */
	final SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {

		@Override
		public void onLoading() {
		}

		@Override
		public void onFail(String reason) {
			Toast.makeText(PostDetailsActivity.this, "Failed to share. Try again", Toast.LENGTH_SHORT).show();
			Log.w("PUNCH_FACEBOOK", "Failed to publish" + reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Toast.makeText(PostDetailsActivity.this, "Failed to share. Try again", Toast.LENGTH_SHORT).show();
			Log.e("PUNCH_FACEBOOK", "Bad thing happened", throwable);
		}

		@Override
		public void onComplete(String postId) {
			Toast.makeText(PostDetailsActivity.this, "Shared successfully.", Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * This loads the user's image and the message into the gift layer, opens it, and closes it
	 * automatically after 2000 ms.
	 */
	protected void showCreditPopup(String msg){


		Log.e("USER_IMAGE",GlobalVariable.PUNCH_USER_IMAGE+"");
		aquery.id(R.id.user_credit_image).image(GlobalVariable.PUNCH_USER_IMAGE, false, true);
		giftSlide.setVisibility(View.VISIBLE);
		giftSlide.openLayer(true);
		creditText.setText(msg);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				giftSlide.closeLayer(true);
			}
		}, 2000);
	}
	/**
	 * This records the user's expression on a post as an "emoted" activity, then credits the
	 * reaction points from the response.
	 */
	@Override
	public void save(String postId,String postGroup,String exp) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/activity";
		Log.e("PUNCH_URL",url);
		HashMap<String, String> params = new HashMap<String, String>();
		String jsonString="";
		// JSONObject.quote escapes and quotes each value, so ids or expressions containing quotes
		// keep the string valid JSON. Latitude and longitude are sent empty.
		jsonString+="{\"post_details\": {\"id\": "+JSONObject.quote(postId)+"," 
				+"\"group\": "+JSONObject.quote(postGroup) 
				+"},\"action_details\": {\"action_type\": \"emoted\","
				+"\"details\": "+JSONObject.quote(exp)+","
				+"\"latitude\": \"\","
				+"\"longitude\": \"\""
				+"} }" ;
		Log.e("PUNCH_URL_PARAM", jsonString);
		params.put("activity",jsonString);
		params.put("id",GlobalVariable.PUNCH_USER_ID);
		params.put("group",GlobalVariable.PUNCH_USER_GROUP);

		// Because the body is non-null, Volley's JsonObjectRequest sends this as a POST. The
		// activity JSON travels as a string field inside that body.
		JsonObjectRequest req = new JsonObjectRequest(url,new JSONObject(params), 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					VolleyLog.v("Response:%n %s", response.toString(4));
					JSONObject jsonObject = new JSONObject(response.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					// Only the first element of "result" is read. A missing key or an empty array
					// throws JSONException, which is caught, so no points are credited.
					JSONObject resultJsonObject = jsonArray.getJSONObject(0);
					String message = resultJsonObject.optString("reaction_msg");


					// The reaction point value comes from POINTS_MAP. It is credited with the same
					// five-to-one rule as changeScore.
					int score = Integer.parseInt(GlobalVariable.POINTS_MAP.get("reaction_point_user"));
					GlobalVariable.ACQUIRED_PUNCH_POINTS += score;
					GlobalVariable.AVAILABLE_PUNCH_POINTS += score*5;
					counter.changeScore(score);

					showCreditPopup(message);



				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				createNetworkAlert(""+ error);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app_version", GlobalMethod.getAppVersionCode(PostDetailsActivity.this));
				return headers;
			}

		};

		requestQueue.add(req);
	}



	/**
	 * This stores the SimpleFacebook instance in MainApplication, so onActivityResult can forward
	 * the login result to it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void facebookLogin() {
		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(this);
		MainApplication.mSimpleFacebook.login(mOnLoginListener);
	}
	private ProgressDialog mProgress;
	/**
	 * Each outcome hides the progress dialog. A successful login stores the profile through
	 * GlobalMethod and then runs finishLogin.
	 */
	public SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {
		String TAG = "FacebookUtils  --  mOnLoginListener";

		@Override
		public void onException(Throwable throwable) {
			hideDialog();
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onFail(String reason) {
			hideDialog();
			Log.w(TAG, "Failed to login");
		}


		@Override
		public void onLogin(Profile profile) {
			Log.e(TAG, "Logged");
			hideDialog();
			GlobalMethod.profileCompelted(PostDetailsActivity.this,PostDetailsActivity.this, profile);
			finishLogin();

		}
		@Override
		public void onLoading() {
		} 
	};	

	private void showDialog(){
		try{
			mProgress = ProgressDialog.show(this, "Loading", "fetching data...", true);
		}
		catch(Exception e){}
	}
	/**
	 * Exceptions are ignored, so this is harmless when no dialog was shown and mProgress is null.
	 */
	private void hideDialog(){
		try{
			mProgress.hide();
		}catch(Exception e){}
	}

	/**
	 * This acts only when login was started from the new-post button. It opens the image picker,
	 * or shows the login popup again if the user is still logged out.
	 */
	@Override
	public void finishLogin() {
		if(openImageIntent){
			if(GlobalMethod.isLoggedIn() == false){
				Toast.makeText(PostDetailsActivity.this, "You have to log in for message posting", Toast.LENGTH_SHORT).show();
				MyLoginPopup popup = new MyLoginPopup(PostDetailsActivity.this,PostDetailsActivity.this,PostDetailsActivity.this);
				popup.showPopUp();
			}else{
				ImageUtil.openImageIntent(PostDetailsActivity.this);
			}

		}

	}

	@Override
	public void stopAnimation() {
		punchAnimationView.stopAnimation();

	}
	@Override 
	protected void onStop() { 
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * The login layer is closed together with the confirmation layer, but only if it is open.
	 */
	@Override
	public void hideConfiramtionPopup() {
		confirmSlide.closeLayer(true);
		if(loginSlide.isOpened()){
			loginSlide.closeLayer(true);
		}

	}

	/**
	 * Every post with a matching id and group has its report count raised. onPageSelected then
	 * skips its reaction animation.
	 */
	@Override
	public void reportedAbuse(String id, String group) {
		if(allPosts != null && allPosts.size() > 0){

			for(int i=0;i<allPosts.size();i++){

				if(allPosts.get(i).getPostId().equals(id) && allPosts.get(i).getPostGroup().equals(group)){

					allPosts.get(i).setReportedAbuse(allPosts.get(i).getReportedAbuse() + 1);
				}
			}
		}
	}

	/**
	 * Login from this layer clears openImageIntent, so a successful login does not open the image
	 * picker afterwards.
	 */
	@Override
	public void showLoginPopup() {
		loginSlide.openLayer(true);
		loginSlide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openImageIntent = false;
				MyLoginPopup popup = new MyLoginPopup(PostDetailsActivity.this,PostDetailsActivity.this,PostDetailsActivity.this);
				popup.showPopUp();
			}
		});

	}

	/**
	 * Resetting the count to 0 lets the post's reaction animation play again on selection.
	 */
	@Override
	public void removeAbuse(String id, String group) {
		if(allPosts != null && allPosts.size() > 0){
			for(int i=0;i<allPosts.size();i++){
				if(allPosts.get(i).getPostId().equals(id) && allPosts.get(i).getPostGroup().equals(group)){
					allPosts.get(i).setReportedAbuse(0);
				}
			}
		}


	}

	/**
	 * For a reused activity, the pager is replaced by a single placeholder post for the new
	 * notification's id and group. The search context is switched to "MY WORLD".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		fromNotification = getIntent().getExtras().getBoolean("notification",false);
		searchType = "MY WORLD";
		searchName = "MY WORLD";

		searchId = getIntent().getStringExtra("id");
		searchGroup = getIntent().getStringExtra("group");

		MyWorldPost entity = new MyWorldPost();
		entity.setPostId(searchId);
		entity.setPostGroup(searchGroup);

		allPosts.clear();
		allPosts.add(entity);

		adapter.notifyDataSetChanged();
	}
}
