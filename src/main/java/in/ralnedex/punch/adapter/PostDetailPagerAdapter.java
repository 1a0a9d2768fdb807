/*
 * Backs a ViewPager of post detail pages, each showing one post's image, author, place, category
 * and caption, a grid of reaction counts, and a sliding layer that lists the users who reacted.
 * instantiateItem builds a page into a fresh ViewHolder and either renders the post at once or,
 * when the post has no author, first fetches its full record; reaction counts come from a second
 * request and are cached in DataMap by pager position. Each request goes through one shared Volley
 * queue and needs GlobalVariable.PUNCH_POST_BASE_URL, which loadBaseUrl fetches on demand before
 * the page load resumes. When there are ten or more posts, a trailing page shows progress and a
 * retry button driven by stopProgress.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.OtherUserProfileActivity;
import in.ralnedex.ipunch.PostDetailsActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.SimpleFacebook;
import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.entity.ExpresedUser;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.PostExpresionEntity;
import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.interfaces.AnimationCallback;
import in.ralnedex.punch.interfaces.CounterCallback;
import in.ralnedex.punch.interfaces.IncrementPunchCallback;
import in.ralnedex.punch.interfaces.ReportAbuseCallback;
import in.ralnedex.punch.interfaces.SaveExpressionCallBack;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CityParser;
import in.ralnedex.punch.parser.PostDetailParser;
import in.ralnedex.punch.parser.PuncBaseUrls;
import in.ralnedex.punch.util.AnimationConstant;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.util.MapUtil;
import in.ralnedex.punch.view.SlidingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailPagerAdapter extends PagerAdapter {
	
	/**
	 * Sliding layer of the page whose expressed-user list was most recently opened.
	 * invalidateOpenLayer, isSlidingLayerOpen and closeSlidingLayer act on it and do nothing while
	 * it is null.
	 */
	public  SlidingLayer openLayer;
	Activity context;
	/**
	 * The caller's list, changed in place here: detailDataProvider clears it and puts back the
	 * single post it fetched.
	 */
	public ArrayList<MyWorldPost> posts;
	private CounterCallback counter;
	private ReportAbuseCallback reportAbuseCallback;
	private SaveExpressionCallBack saveExpressionCallback;
	private final LayoutInflater inflater;
	RequestQueue requestQueue;
	private EasyTracker easyTracker;
	/**
	 * Screen size in pixels, read once in the constructor. imageHeight is the starting image
	 * height, and instantiateItem may replace it on shorter screens.
	 */
	private int deviceWidth, deviceHeight;
	private int imageHeight;
	private AnimationCallback animationCallback;
	private AQuery aQuery;
	/**
	 * Progress dialog shared by all pages whose post must be fetched in full. It is created once,
	 * then dismissed by populateUI on notification pages or by populateExpressedUser.
	 */
	private ProgressDialog dia ;
	/**
	 * Dialog shown while a Facebook share is publishing; showDialog and hideDialog manage it.
	 */
	private ProgressDialog mProgress;
	/**
	 * Offset sent as the skip header for the expressed-user list. It is reset to 0 for each popup
	 * and advanced by 10 after each applied response.
	 */
	private int skip;
	/**
	 * Retry views of the trailing load-more page. They are captured when that page is instantiated
	 * so that stopProgress can reveal them later.
	 */
	private Button noNetButton;
	private TextView noNetText;
	View progress;
	/**
	 * Starts at 5, but changePriority overwrites it with the last page index before using it.
	 */
	Integer  MAX_PRIORITY = 5;	
	/**
	 * Static lists. initUiListener resets both to empty each time it binds a page, and
	 * loadAllCities replaces cities.
	 */
	public static List<CategoryEntity> mainCategories;
	public static List<CityEntity> cities;
	/**
	 * Reaction data per pager position, filled by dataProvider. A cached entry lets
	 * instantiateItem build the grid without a request. The increment callback in
	 * loadExpressionGrid removes the entry, so the next instantiation fetches it again.
	 */
	private final Map<Integer, PostExpresionEntity> DataMap = new HashMap<Integer, PostExpresionEntity>();
	
	/**
	 * True while a base-URL request is in flight. During that time loadBaseUrl queues nothing, and
	 * both of its callbacks clear the flag.
	 */
	private boolean systemLoading = false;
	protected static final String TAG = "POST_DETAIL";
	/**
	 * Index of the page on screen, set from outside and -1 until then. The image callback in
	 * populateUI plays the author's reaction animation only for this page.
	 */
	private  int activePage = -1;
	public String searchid ="";
	public String searchgroup ="";
	
	
	
	
	/**
	 * Stores the search ids, the callbacks and the shared list, takes the shared Volley queue and
	 * the analytics tracker, and measures the display.
	 */
	public PostDetailPagerAdapter(Activity context,
			ArrayList<MyWorldPost> posts, CounterCallback counter,AnimationCallback animationCallback,
			SaveExpressionCallBack saveExpressionCallBack,ReportAbuseCallback reportAbuseCallback,String searchid,String searchGroup) {

		this.searchid =searchid;
		this.searchgroup = searchGroup;
		
		this.context = context;
		this.posts = posts;
		this.counter = counter;
		this.reportAbuseCallback = reportAbuseCallback;
		this.animationCallback = animationCallback;
		this.saveExpressionCallback = saveExpressionCallBack;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// RequestManager hands out one queue, so requests from every page go to the same Volley
		// queue.
		requestQueue = RequestManager.getRequestQueue();
		easyTracker = EasyTracker.getInstance(context);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceWidth = displaymetrics.widthPixels;
		deviceHeight = displaymetrics.heightPixels;
		// Example: a screen 1920 pixels tall gives 1920/2 - 100 = 860. instantiateItem keeps this
		// value only when the height is above 1000.
		imageHeight = deviceHeight/2 - 100;
		aQuery = new AQuery(context);

	}
	
	
	public int getActivePage() {
		return activePage;
	}

	public void setActivePage(int activePage) {
		this.activePage = activePage;
	}

	/**
	 * Views and per-page state for one pager page. Every instantiateItem call makes a new holder,
	 * and that page's listeners and network callbacks capture it, so a holder is never shared
	 * between pages.
	 */
	static class ViewHolder {
		ImageView postImage;
		View punchImage;
		ImageView lable;
		ImageView userImage;
		TextView userName;
		TextView userTitle;
		TextView postLocation;
		TextView postCategory;
		TextView postCaption;
		TextView titleChar;
		TextView time;
		TextView userCount;
		public TextView totalPunch;
		public ListView expressedUserList;
		public UserAdapter userAdapter;
		protected List<ExpresedUser> expressedUsers;
		SlidingLayer slideLayer;
		private TextView noNetText;
		private Button noNetButton;
		View progress;
		View detail;
		GridView expressionLayout;
		String expression;
		View expressionGridProgress;
		View expressionSliderProgress;
		boolean animationSaved; 
		View imageLayout;
		ImageView action;
		View actionMenu;
		View share;
		View report;
		View unReport;
		View listHeader;
		ImageView listFooter;
		
	}
	
	
	/**
	 * Returns the cached reaction data for a pager position. It returns null if dataProvider has
	 * not stored an entry yet or the increment callback has removed it.
	 */
	public PostExpresionEntity getDetails(int position){
		return DataMap.get(position);
	}

	/**
	 * Fetches reaction counts for the post at position and builds its expression grid. Without a
	 * post base URL it defers to loadBaseUrl, which calls back here once the URL is known.
	 */
	private void dataProvider(final int position, final ViewHolder holder) {
		
		if(GlobalVariable.PUNCH_POST_BASE_URL !=null){
			
		String url = GlobalVariable.PUNCH_POST_BASE_URL
				+ "post/expressions";
		
		Log.e("ACTION_API", url+ "");
		
		 JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url  , null, new Response.Listener<JSONObject>() 
		
				{
					@Override
					public void onResponse(JSONObject response) {
						
						PostExpresionEntity post = new PostDetailParser().parseExpressionSONRespone(response);
						
						// The entry is cached before the grid is built because loadExpressionGrid
						// reads it back from DataMap.
						DataMap.put(position, post);
						loadExpressionGrid(position, holder);
						
					}
					
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Log.v(TAG, error.getMessage()+ "some network error");
						createNetworkAlert(error+"");
					}
				}
				) 
		
		{
            @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("id",posts.get(position).getPostId());
                    headers.put("group",posts.get(position).getPostGroup());
                    headers.put("from_id", GlobalVariable.PUNCH_USER_ID);
                    headers.put("from_group", GlobalVariable.PUNCH_USER_GROUP);
                    headers.put("app_version", GlobalMethod.getAppVersionCode(context));
                    
                    for (Map.Entry<String, String> e : headers.entrySet()) {
						Log.e("ACTION_API", e.getKey()+": "+e.getValue());
				    }
                    return headers;
                }


	            };
		requestQueue.add(sr);
		
		}else{		
		 loadBaseUrl(position,holder);
		
		}
	}
/**
 * Shows a fixed No Network toast; the text passed in is not displayed.
 */
protected void createNetworkAlert(String string) {
	String message="No Network";
	
	Toast.makeText(context,message,Toast.LENGTH_LONG).show();
		
}
	  
  /**
   * Fetches the service base URLs and stores them in GlobalVariable, then resumes the page load
   * for position. A post with no author takes the full-detail path; any other post takes the
   * reaction path. A call made while a fetch is running queues nothing.
   */
  private void loadBaseUrl(final int position, final ViewHolder holder) { 
	  
	  if(!systemLoading){
		  systemLoading = true;
		  
	  String url=GlobalUrls.URL_BASE + GlobalUrls.GET_URL_BASE;
	  	
	  Log.e("PUNCH_URL",url);
	  
	  
  JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url , null, new Response.Listener<JSONObject>() 
			
		{
			@Override
				public void onResponse(JSONObject response) {
				
					Log.e("RESPONSE",response+"");
					SystemEntity punchEntity = new PuncBaseUrls().parseJSONRespone(response);
					
					GlobalVariable.PUNCH_USER_BASE_URL = punchEntity.getUserBaseUrl();
					GlobalVariable.PUNCH_POST_BASE_URL = punchEntity.getPostBaseUrl();
					
					// Picks the same path that instantiateItem took, so a page that was waiting on
					// the URL continues from where it stopped.
					if (posts.get(position).getAuthor() == null)
						detailDataProvider(position, holder);
					else
						dataProvider(position, holder);
					// The flag is cleared only after the follow-up request is queued. On failure
					// the error listener clears it, so a later page can try again.
					systemLoading = false;
					
				}
					
			},

			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				createNetworkAlert(error+"");
				systemLoading = false;
			}
		})

{
    @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("searchtype","all");
        headers.put("app_version", GlobalMethod.getAppVersionCode(context));
        
        return headers;
    }


    };
requestQueue.add(sr);
}
    		
}

	/**
	 * Removes the page view. The page's DataMap entry and priority entry stay in place.
	 */
	@Override 
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		
	}

	/**
	 * Example: 9 posts give 9 pages, while 10 posts give 11, with index 10 as the progress and
	 * retry page. Lists shorter than ten never get the trailing page.
	 */
	@Override
	public int getCount() {
	int count = posts.size();
	// one extra page for the load-more / no-network view
	if(count < 10)
	return count;
	return count + 1;
	}
	
				
	/**
	 * Inflates a fresh page, binds its views into a new ViewHolder and adds it to the pager at
	 * index 0. Positions inside posts render a post; the one position past the end becomes the
	 * load-more page.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		
		final ViewHolder holder = new ViewHolder();
		final View Vi = inflater.inflate(R.layout.post_detail_pager_adapter, null);
		holder.postImage = (ImageView) Vi.findViewById(R.id.post_detail_image);
		holder.punchImage = Vi.findViewById(R.id.punch_image);
		holder.lable = (ImageView) Vi.findViewById(R.id.post_user_label);
		holder.userImage = (ImageView) Vi.findViewById(R.id.post_user_image);
		holder.expressionLayout = (GridView) Vi.findViewById(R.id.post_expression);
		holder.userName = (TextView) Vi.findViewById(R.id.post_user_name);
		holder.postLocation = (TextView) Vi.findViewById(R.id.location_text);
		holder.animationSaved = false;
		holder.postCategory = (TextView) Vi.findViewById(R.id.post_category_name);
		holder.postCaption = (TextView) Vi.findViewById(R.id.post_caption);
		holder.userTitle = (TextView) Vi.findViewById(R.id.post_user_title);
		holder.titleChar = (TextView) Vi.findViewById(R.id.post_user_title_char);
		holder.time = (TextView) Vi.findViewById(R.id.post_detail_time);
		holder.userCount = (TextView) Vi.findViewById(R.id.post_expression_count);
		holder.expressedUserList = (ListView) Vi.findViewById(R.id.expressed_user_list);
		holder.totalPunch = (TextView) Vi.findViewById(R.id.total_punch);
		holder.slideLayer = (SlidingLayer) Vi.findViewById(R.id.sliding_layer);
		holder.progress = Vi.findViewById(R.id.progress);
		holder.noNetText = (TextView) Vi.findViewById(R.id.no_network_text);
		holder.noNetButton = (Button) Vi.findViewById(R.id.no_network_buton);
		holder.detail =  Vi.findViewById(R.id.detail);
		holder.expressionGridProgress = Vi.findViewById(R.id.expression_grid_progress);
		holder.expressionSliderProgress = Vi.findViewById(R.id.expression_slider_progress);
		holder.imageLayout = Vi.findViewById(R.id.post_detail_image_layout);
		holder.action = (ImageView) Vi.findViewById(R.id.post_detail_more);
		holder.actionMenu = Vi.findViewById(R.id.action_menu);
		holder.share = Vi.findViewById(R.id.post_detail_share);
		holder.report = Vi.findViewById(R.id.post_detail_report_abuse);
		holder.unReport = Vi.findViewById(R.id.post_detail_unreport_abuse);
		
		// The slider spinner stays hidden until the expressed-user list is requested.
		holder.expressionSliderProgress.setVisibility(View.GONE);
		
		
		
		if(position<= posts.size()-1){
			holder.detail.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
		
		final MyWorldPost post = posts.get(position);
		
		// The tag carries the position after '::', and initUiListener parses it back, so "loaded
		// ::3" yields 3. getItemPosition also reads the tag, so every page gets one.
		Vi.setTag("loaded ::"+position);
		
		// A post without author data holds only its ids. The shared dialog covers the wait while
		// detailDataProvider fetches the full record and fills this holder.
		if (post.getAuthor() == null) {
			
			if(dia == null){
			dia = new ProgressDialog(context);
			}
			
			 if(!dia.isShowing()){
					dia.show();
				}
			initSlideLayer(position, holder);
			detailDataProvider(position, holder);
		}else{

				initSlideLayer(position, holder);
				populateUI(holder, post,position);
						
				initUiListener(Vi.getTag().toString().split("::")[1], holder);
				
				// Cached reaction data for this position is reused. Otherwise the grid spinner
				// shows until dataProvider's response builds the grid.
				if(!DataMap.containsKey(position)){
					
					holder.expressionGridProgress.setVisibility(View.VISIBLE);
					dataProvider(position, holder);
					
					}else{
						
						loadExpressionGrid(position, holder);
					}
			

		}
		
		} else {
				// The refresh tag makes getItemPosition return POSITION_NONE, so the pager
				// rebuilds this page after notifyDataSetChanged.
				Vi.setTag("refresh");
				holder.detail.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				// Kept in adapter fields so that stopProgress can later swap the spinner for the
				// retry views.
				noNetText = holder.noNetText;
				noNetButton = holder.noNetButton;
				progress = holder.progress;
				animationCallback.stopAnimation();
		}
		
		// Tall screens keep the constructor's height and give the sliding layer a 40 offset.
		// Shorter screens use 35% of the height, so 800 pixels gives 280. That assignment changes
		// imageHeight for every page built afterwards.
		if(deviceHeight > 1000 ){

			holder.slideLayer.setOffsetWidth(40);
			
		}else{
			
			imageHeight = (deviceHeight*35)/100;
		}
		
		// The image and its container get the same fixed height.
		holder.postImage.getLayoutParams().height = imageHeight;
		holder.imageLayout.getLayoutParams().height = imageHeight;

		((ViewPager) container).addView(Vi ,0);
		return Vi;

	}
	
	/**
	 * Fetches the full record of the post at position and replaces the whole posts list with that
	 * one post. It then fills the holder, binds listeners at index 0 and requests the post's
	 * reactions. Without a base URL it defers to loadBaseUrl, which returns here.
	 */
	private void detailDataProvider(final int position, final ViewHolder holder) {
		
		if (GlobalVariable.PUNCH_POST_BASE_URL == null) {
			loadBaseUrl(position, holder);
			return;
		}
		String url = GlobalVariable.PUNCH_POST_BASE_URL
				+ "post/details";
		
		Log.e("ACTION_API", url+ "");
		
		 JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url  , null, new Response.Listener<JSONObject>() 
			
			 
				{
					@Override
					public void onResponse(JSONObject response) {
						
						MyWorldPost p = new PostDetailParser().parseNotificationPostDetail(response);
						
						// The notification flag belongs to the placeholder entry, so it is copied
						// before that entry is discarded.
						p.setDetailPageNotification(posts.get(position).isDetailPageNotification());
						
						// After these two lines the list holds exactly one post, at index 0, which
						// is why the listeners below are bound to "0".
						posts.clear();
						posts.add(p);
						PostDetailPagerAdapter.this.notifyDataSetChanged();
						populateUI(holder, p,position);
						initUiListener("0", holder);
						dataProvider(position, holder);
					}

				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Log.v(TAG, error.getMessage()+ "some network error");
						createNetworkAlert(error+"");
					}
				}
				) 
		
		{
            @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                   	headers.put("id",posts.get(position).getPostId());
                    headers.put("group",posts.get(position).getPostGroup());
                    headers.put("from_id", GlobalVariable.PUNCH_USER_ID);
                    headers.put("from_group", GlobalVariable.PUNCH_USER_GROUP);
                    headers.put("app_version", GlobalMethod.getAppVersionCode(context));
                    
                    for (Map.Entry<String, String> e : headers.entrySet()) {
						Log.e("ACTION_API", e.getKey()+": "+e.getValue());
				    }
                    return headers;
                }


	            };
		requestQueue.add(sr);
		
	}


	/**
	 * Returns false for positions outside posts, such as the trailing load-more page. Otherwise it
	 * returns the flag that the image callback in populateUI sets once a bitmap arrives.
	 */
	public boolean isImageLoaded(int pos){
		boolean imageLoaded = false;
		if(pos < posts.size()){
			imageLoaded = posts.get(pos).isImageLoaded();
		}
		return imageLoaded;
	}
	
	
	/**
	 * The post waiting to be shared, kept so that mOnLoginListener can call share again after a
	 * Facebook login completes.
	 */
	MyWorldPost post ;
	
	/**
	 * Without a Facebook session it starts a login and shows a toast; the login listener later
	 * calls share again with the stored post. With a session it builds one feed string from the
	 * reaction message, fixed texts, the image URL and the share URL, separated by "<>", and hands
	 * it to GlobalMethod.share.
	 */
	private void share(MyWorldPost post) {
		this.post = post;
		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(context);
		if (!MainApplication.mSimpleFacebook.isLogin()) {
			Toast.makeText(context, "Facebook Session Not Available, Login First.",
					Toast.LENGTH_SHORT).show();
			MainApplication.mSimpleFacebook.login(mOnLoginListener);
		} else {

			String feed = GlobalMethod
					.getMessage(post.getAuthor().getAuthorReaction(), post
							.getAuthor().getAuthorName())
					+ "<>"
					+ "iPunch.in"
					+ "<>"
					+ "Make a difference"
					+ "<>"
					+ "Unveil the mystery behind and join the force soon."
					+ "<>" + post.getPostImage() + "<>" + GlobalVariable.SHARE_URL;

			GlobalMethod.share(context, feed);
		}
	}
	
	/**
	 * Fills a page's static views from post. The author, city and category are read without
	 * checks, so each must be non-null. It also prepares the expressed-user list, which stays
	 * hidden until populateExpressedUser fills it.
	 */
	public void populateUI(final ViewHolder holder,final MyWorldPost post,final int position){ 
		
		String imageUrl = post.getPostImage();
		holder.expression = post.getAuthor().getAuthorReaction();
		
		holder.postImage.setTag(post.getAuthor().getAuthorReaction());
		// This second setTag replaces the first. The image callback parses this position string to
		// find which post the bitmap belongs to.
		holder.postImage.setTag(String.valueOf(position));
		
		// A reported post shows a placeholder instead of its photo. The exception is the device
		// whose ID matches this fixed value; loadExpressionGrid also gives that device the
		// unreport control.
		if(post.getReportedAbuse()>0 && !GlobalMethod.getDeviceID(context).equals("359999000000001")){
			holder.postImage.setImageResource(R.drawable.reported_image);
			holder.postImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			
								
			// AQuery loads the photo at the device width with a loading placeholder, and the
			// callback runs when the load finishes.
			aQuery.id(holder.postImage).image(imageUrl,false,true,deviceWidth,R.drawable.loading, new BitmapAjaxCallback(){
				
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

					int loadedPosition = Integer.parseInt(iv.getTag().toString());
					
					if(bm != null){
						iv.setImageBitmap(bm);
		            	posts.get(loadedPosition).setImageLoaded(true);
		            }
					
					
					// The reaction animation plays only when the loaded image belongs to the page
					// on screen and PostDetailsActivity.animationPlayed is still false.
					if(getActivePage()==loadedPosition && !PostDetailsActivity.animationPlayed ){
						animationCallback.playAnimation(posts.get(loadedPosition).getAuthor().getAuthorReaction(), false);
					}
				}
				
			});
		}
		
		holder.userCount.setTypeface(MainApplication.tfNormal);

		holder.userName.setText(post.getAuthor().getAuthorName());
		String userImageUrl = post.getAuthor().getAuthorImageUrl();
		
		// The author avatar loads without a placeholder or target width.
		aQuery.id(holder.userImage).image(userImageUrl, false, false, 0, 0);
		
		
		
		// The first letter of the title sets both the badge text and the band background. A
		// missing or empty title leaves both unset.
		if(post.getAuthor().getAuthorTitle()!=null && post.getAuthor().getAuthorTitle().length() > 0){
		holder.titleChar.setText(String.valueOf(post.getAuthor().getAuthorTitle().charAt(0)));
		holder.userTitle.setText(post.getAuthor().getAuthorTitle());
	
		holder.lable.setBackgroundResource(GlobalMethod.getTitleBand(post.getAuthor().getAuthorTitle().charAt(0) ));
		}
		String loc = post.getLocationCity().getLocationName();
		// The area is appended only when it is present and is not the literal text "null". For
		// example, city "pune" with area "baner" becomes "Pune, Baner " after capitalize.
		if(post.getLocationArea()!= null && post.getLocationArea().getLocationName() !=null){
			if(!post.getLocationArea().getLocationName().equals("null"))
			
			loc = loc+ ", "+post.getLocationArea().getLocationName();
		}
		holder.postLocation.setText(capitalize(loc));
		holder.postCategory.setText(post.getCategory().getCategoryName());
		if(post.getPostCaption() != null){
		holder.postCaption.setText(post.getPostCaption());
		
		}else{
			
			holder.postCaption.setVisibility(View.GONE);
		}
		
		
		// each page's list gets its own header and footer: a view can have only one parent
		holder.listHeader = inflater.inflate(R.layout.expressed_user_list_header, null);
		// The footer is created here but attached in populateExpressedUser once users have loaded.
		holder.listFooter = new ImageView(context);
		holder.listFooter.setImageResource(R.drawable.bottom_arrow);
		holder.expressedUserList.addHeaderView(holder.listHeader);
		holder.expressedUserList.setVisibility(View.GONE);
		
		// Ordinary pages open the sliding layer at once. Notification pages instead dismiss the
		// shared dialog that was shown while their details loaded.
		if(!post.isDetailPageNotification()){
			holder.slideLayer.openLayer(true);
		}else{
			if(dia!=null)
			dia.dismiss();
		}
		
	}
	
	 /**
	  * Shows a modal Loading dialog for the Facebook publish; any exception it throws is dropped.
	  */
	 private void showDialog() {
			try {
				
				mProgress = ProgressDialog.show(context, "Loading", "", true);
				
			} catch (Exception e) {

			}

		}
		
		/**
		 * Hides mProgress. Exceptions are dropped, including the one raised when no dialog has
		 * been shown yet, so calling it before showDialog has no effect.
		 */
		private void hideDialog() {
			try {

				mProgress.hide();
			} catch (Exception e) {

			}

		}
		
		/**
		 * Publish listener that calls showDialog while loading, and hideDialog plus a toast on
		 * completion, failure or exception.
		 */
		SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {


		    @Override
		    public void onFail(String reason) {
		        hideDialog();
		        Toast.makeText(context, "Failed to share. Try again.", Toast.LENGTH_SHORT).show();
		        Log.w("PUNCH_FACEBOOK", "Failed to publish");
		    }

		    @Override
		    public void onException(Throwable throwable) {
		        hideDialog();
		        Toast.makeText(context, "Failed to share. Try again.", Toast.LENGTH_SHORT).show();
		        Log.e("PUNCH_FACEBOOK", "Bad thing happened", throwable);
		    }

		    @Override
		    public void onLoading() {
		        showDialog();
		    }

			@Override
			public void onComplete(String postId) {
				hideDialog();
		        Toast.makeText(context, "Published successfully.", Toast.LENGTH_SHORT).show();
				
			}

		};

		/**
		 * Login listener used by share. On success it completes the user profile through
		 * GlobalMethod and then calls share again with the stored post; failures only hide the
		 * dialog and log.
		 */
		public SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {

			String TAG = "FacebookUtils"+"  --  mOnLoginListener";
			@Override
			public void onFail(String reason) {
				hideDialog();
				Log.w(TAG, "Failed to login");
			}

			@Override
			public void onException(Throwable throwable) {
				hideDialog();
				Log.e(TAG, "Bad thing happened", throwable);
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onLogin(Profile profile) {

				Log.e(TAG, "Logged");
				GlobalMethod.profileCompelted(new SocialLoginCallback() {

					@Override
					public void finishLogin() {
						Log.e("FB", "finish login");
					}
				}, context, profile);
				hideDialog();
				share(post);
			}
		};
		
	
		/**
		 * Posts an "emoted" activity for the post to user/activity. The activity is JSON text
		 * built by string concatenation and sent as one string field beside the user's id and
		 * group. Because a body is present, Volley sends it as a POST. A success only logs; a
		 * failure shows the No Network toast.
		 */
		protected void saveExpression(final String postId, final String postGroup,
				String expression,final ViewHolder holder) {
			
			String url = GlobalVariable.PUNCH_POST_BASE_URL+"user/activity";
			
			Log.e("PUNCH_URL",url);
			
			 HashMap<String, String> params = new HashMap<String, String>();
			 String str = "{\"post_details\": "+"{\"id\": \""+postId+"\","+
			"\"group\": \""+postGroup+"\"},"+"\"action_details\": {\"action_type\": \"emoted\","+
			 "\"details\": \""+expression+"\","+		"\"latitude\": \"\","+		"\"longitude\": \"\"} }";
			 
			 Log.e("PUNCH_URL_PARAM",str);
			 
			 params.put("activity", str);
			 params.put("id", GlobalVariable.PUNCH_USER_ID);
			 params.put("group", GlobalVariable.PUNCH_USER_GROUP);
				
				 JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
				            new Response.Listener<JSONObject>() {
				        @Override
				        public void onResponse(JSONObject response) {
				        	try {
								VolleyLog.v("Response:%n %s", response.toString(4));
							} catch (JSONException e) {
								e.printStackTrace();
							}
				           }
				       }, new Response.ErrorListener() {
				           @Override
				           public void onErrorResponse(VolleyError error) {
				                VolleyLog.e("Error: ", error.getMessage());
				                createNetworkAlert(error+"");
				           }
				       })
				       
					{
		            @Override
		                public Map<String, String> getHeaders() throws AuthFailureError {
		                    Map<String, String> headers = new HashMap<String, String>();
		                    headers.put("app_version", GlobalMethod.getAppVersionCode(context));
		                    return headers;
		                }
			 
			                
			            };
				requestQueue.add(req);
		}

	


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
	
	/**
	 * Each time this page's layer opens, it reloads the expressed-user list from the first entry
	 * and logs an analytics event. The other layer events do nothing.
	 */
	public void initSlideLayer(final int position, final ViewHolder holder){
		holder.slideLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			
			@Override
			public void onOpen() {
				
				MyWorldPost post = posts.get(position);
				
				createExpressedUserPopup(post.getPostId(),post.getPostGroup(),holder);
				easyTracker.send(MapBuilder
						.createEvent("ActionPage", "ExpressedUserTimeline_slided",
								"ExpressedUserTimeline ",null).build());
		
			}
			
			@Override
			public void onOpened() {				
			}
			
			@Override
			public void onClose() {
				
			}
			@Override
			public void onClosed() {
				
			}
		});
	}
	
	/**
	 * Binds the click handlers for one page. postIndex is the position as text; each handler
	 * parses it again and reads posts at click time, so it sees the list as it is then.
	 */
	public void initUiListener(final String postIndex, final ViewHolder holder){
		final int position = Integer.parseInt(postIndex);
		
		final MyWorldPost post = posts.get(position);
		
		// Returns early for a null entry. An index outside the list has already thrown inside
		// posts.get.
		if(post == null){
			return;
		}
	
		// Taps on the author's image, name or label open the author's profile, and only when an
		// image URL is present. All three handlers do the same thing.
		if(!post.getAuthor().getAuthorImageUrl().equals("")){
			holder.userImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int position = Integer.parseInt(postIndex);
					MyWorldPost post = posts.get(position);
					loadUserData(post.getAuthor().getAuthorId(),post.getAuthor().getAuthorGroup(),"user");
					easyTracker.send(MapBuilder
							.createEvent("ActionPage", "AuthorImageClicked",
									"AuthorName " + post.getAuthor().getAuthorName(),null)
							.build()); 
				}
			});
			holder.userName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int position = Integer.parseInt(postIndex);
					MyWorldPost post = posts.get(position);
					loadUserData(post.getAuthor().getAuthorId(),post.getAuthor().getAuthorGroup(),"user");
					easyTracker.send(MapBuilder
							.createEvent("ActionPage", "AuthorImageClicked",
									"AuthorName " + post.getAuthor().getAuthorName(),null)
							.build()); 
				}
			});
			holder.lable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int position = Integer.parseInt(postIndex);
					MyWorldPost post = posts.get(position);
					loadUserData(post.getAuthor().getAuthorId(),post.getAuthor().getAuthorGroup(),"user");
					easyTracker.send(MapBuilder
							.createEvent("ActionPage", "AuthorImageClicked",
									"AuthorName " + post.getAuthor().getAuthorName(),null)
							.build()); 
				}
			});
			}
		
		// The posting time is shown relative to now by GlobalMethod.calculateAgo.
		holder.time.setText(GlobalMethod.calculateAgo(post.getPostTime()));
		
		holder.punchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.slideLayer.openLayer(true);
				
				easyTracker.send(MapBuilder
						.createEvent("ActionPage", "PunchCount_clicked",
								"ExpressedUserTimeline ",null).build());
			}
		});
		
		 // Both static lists are emptied each time a page is bound.
		 cities = new ArrayList<CityEntity>();
		 
		 mainCategories = new ArrayList<CategoryEntity>();
		
		holder.postLocation.setOnClickListener(new View.OnClickListener() {
	
			
			@Override
			public void onClick(View v) {
				
				int position = Integer.parseInt(postIndex);
				MyWorldPost post = posts.get(position);
				easyTracker.send(MapBuilder
						.createEvent("ActionPage", "Location_Clicked",
								"Location Name : " + post.getLocationCity().getLocationName(),null)
						.build());
				
				// The loop only logs a matching city name. The navigation below uses the post's
				// own city id and group either way.
				String t=holder.postLocation.getText().toString().trim();
				
				Log.e("postLocation::",t);
				Log.e("**postLocation size::",cities.size()+"");
				for(int i = 0; i < cities.size() ; i++){					
					if(t.equalsIgnoreCase(cities.get(i).getCityName())){
						Log.e("postLocation",cities.get(i).getCityName());
						break;
						}
				
				}
				
				loadPlaceTimeLine(post.getLocationCity().getLocationId(),post.getLocationCity().getLocationGroup(),"location",post.getLocationCity().getLocationName());
		
		    }
		});
		
		holder.postCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(postIndex);
				MyWorldPost post = posts.get(position);

				// A tap on the category opens the category timeline, passing the capitalized
				// category name.
				loadPlaceTimeLine(post.getCategory().getCategoryId(),post.getCategory().getCategoryGroup(),"category",capitalize(post.getCategory().getCategoryName()));
				easyTracker.send(MapBuilder
						.createEvent("ActionPage", "Category_Clicked",
								"Category Name : " + post.getCategory().getCategoryName(),null)
						.build()); 

			}
		});
		
		// The more button toggles the action menu between visible and gone.
		holder.action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(holder.actionMenu.getVisibility()== View.VISIBLE){
					holder.actionMenu.setVisibility(View.GONE);
				}else{
					holder.actionMenu.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		holder.report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(postIndex);
				MyWorldPost post = posts.get(position);
				openReportDialog(holder,post);
			}
		});
		
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(postIndex);
				MyWorldPost post = posts.get(position);
				share(post);
			}
		});
		
		
	}

	
	/**
	 * Shows a dialog of report reasons. On Report, the checked radio button's text becomes the
	 * detail, the post's local report count goes up by one and the placeholder image appears, and
	 * then reportSpam sends the report. Errors while building the dialog are logged, not thrown.
	 */
	protected void openReportDialog(final ViewHolder holder,final MyWorldPost post) {
		try {

			final Dialog dialog = new Dialog(context, R.style.myDialog);
			dialog.setContentView(R.layout.report_dialog);

			final RadioGroup radioReportGroup = (RadioGroup) dialog
					.findViewById(R.id.radio_report);

			Button report = (Button) dialog.findViewById(R.id.report);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			
			// Each radio button gets 10dp of extra left padding, converted to pixels with
			// rounding; at density 2.0, 10 * 2.0 + 0.5 truncates to 20.
			float scale = context.getResources().getDisplayMetrics().density;
			
			RadioButton radioSpam = (RadioButton) dialog.findViewById(R.id.radioSpam);
			radioSpam.setPadding(radioSpam.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
						radioSpam.getPaddingTop(), radioSpam.getPaddingRight(), radioSpam.getPaddingBottom());
			
			RadioButton radioQuality = (RadioButton) dialog.findViewById(R.id.radioQuality);
			radioQuality.setPadding(radioQuality.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
						radioQuality.getPaddingTop(), radioQuality.getPaddingRight(), radioQuality.getPaddingBottom());
			
			RadioButton radioOffensive = (RadioButton) dialog.findViewById(R.id.radioOffensive);
			radioOffensive.setPadding(radioOffensive.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
						radioOffensive.getPaddingTop(), radioOffensive.getPaddingRight(), radioOffensive.getPaddingBottom());
			
			RadioButton radioDiffCategory = (RadioButton) dialog.findViewById(R.id.radioDiffCategory);
			radioDiffCategory.setPadding(radioDiffCategory.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
						radioDiffCategory.getPaddingTop(), radioDiffCategory.getPaddingRight(), radioDiffCategory.getPaddingBottom());

			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// get selected radio button from radioGroup
					int selectedId = radioReportGroup.getCheckedRadioButtonId();

					// find the radiobutton by returned id
					RadioButton reportedButton = (RadioButton) dialog.findViewById(selectedId);

					String detail = reportedButton.getText()+"";

					dialog.dismiss();

					post.setReportedAbuse(post.getReportedAbuse() + 1);
					holder.postImage.setImageResource(R.drawable.reported_image);
					reportSpam(post.getPostId(), post.getPostGroup(), detail);
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (Exception e) {
			Log.d("showRetryDialog ", "error  " + e);
		}

	}
	
	/**
	 * Confirmation dialog that cannot be cancelled by tapping outside. Remove clears the local
	 * report count before removeSpam sends the request.
	 */
	protected void openUnReportDialog(final ViewHolder holder,final MyWorldPost post) {
		try {

			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialog_light));
			alert.setCancelable(false);
			alert.setTitle("Report Abuse");
			alert.setMessage("Are You Sure You Want To Remove The Flag");

			alert.setPositiveButton("Remove",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();

							post.setReportedAbuse(0);
							removeSpam(post.getPostId(), post.getPostGroup());
						}

						
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

			alert.show();

		} catch (Exception e) {
			Log.d("showRetryDialog ", "error  " + e);
		}

	}
	
	/**
	 * Builds the reaction grid for a page from the DataMap entry, which must exist for position.
	 * It applies the reported placeholder, shows unreport to the matching device, sets the total
	 * count, normalizes reactions and hands all of it to ExpressionPostAdapter.
	 */
	public void loadExpressionGrid(final int position, final ViewHolder holder){
			
			
		final PostExpresionEntity post = DataMap.get(position);
			
		List<String> expressions = posts.get(position).getCategory().getExpression();
		if(post.getReportedAbuse() > 0 && !GlobalMethod.getDeviceID(context).equals("359999000000001")){
			holder.postImage.setImageResource(R.drawable.reported_image);
			holder.postImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		// Only this device ID, and only on a post that has reports, gets the unreport control.
		if(GlobalMethod.getDeviceID(context).equals("359999000000001") && post.getReportedAbuse() > 0){
			holder.unReport.setVisibility(View.VISIBLE);
			holder.unReport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					MyWorldPost post = posts.get(position);
					openUnReportDialog(holder,post);
				}
			});
			
		}else{
			holder.unReport.setVisibility(View.GONE);
		}
			
			 holder.userCount.setText(post.getExpressionCount());
			 
			 // reactions that are not currently supported are merged into "hand_speaker"
			 Map<String, Integer> map = post.getReactionsMap();
			 Map<String, Integer> realMap = new HashMap<String, Integer>();
			 // Example: counts {a: 3, b: 2, hand_speaker: 1} with only a in currentExpression give
			 // {a: 3, hand_speaker: 3}. The hand_speaker key itself always goes to the else branch
			 // and is added to the total.
			 for (Map.Entry<String, Integer> m : map.entrySet()) {
				Integer v=m.getValue();
				String key=m.getKey();
				if(AnimationConstant.currentExpression.contains(key) && !key.equals("hand_speaker")){
					realMap.put(key, v);
				}else {
					if(realMap.containsKey("hand_speaker")){
					realMap.put("hand_speaker", (realMap.get("hand_speaker")+v));
					}else{
					realMap.put("hand_speaker", v);
					}
				}
			}
			 // The author's and the user's reactions are normalized the same way so the grid can
			 // match them. A null or empty user reaction is left as it is.
			 if(!AnimationConstant.currentExpression.contains(posts.get(position).getAuthor().getAuthorReaction())){
					posts.get(position).getAuthor().setAuthorReaction("hand_speaker");
			 }
			 if(post.getUserReaction()!=null){
				 if(post.getUserReaction().length()>0 && !AnimationConstant.currentExpression.contains(post.getUserReaction())){
						post.setUserReaction("hand_speaker");
				 }
			 }
			
			 // The grid adapter receives the category's expressions, the merged counts passed
			 // through MapUtil.sortByValue, both reactions, the callbacks, the post ids and the
			 // report count.
			 ExpressionPostAdapter expressionPostAdapter = new ExpressionPostAdapter
		        		(context,expressions,MapUtil.sortByValue(realMap),post.getUserReaction(), animationCallback,saveExpressionCallback,posts.get(position).getPostId(),posts.get(position).getPostGroup(),posts.get(position).getAuthor().getAuthorReaction(),new IncrementPunchCallback() {
					
					@Override
					public void increment() {
						
						// Adds one to the shown total, so "7" becomes "8". It then drops the
						// cached entry so a later instantiation fetches fresh counts. The text
						// must parse as an integer.
						int punches = 0;
						
						if(holder.userCount.getText()!=null){
						
							punches = Integer.parseInt(holder.userCount.getText().toString());
						}
						holder.userCount.setText(String.valueOf(++punches));
						
						DataMap.remove(position);
					}
				},post.getReportedAbuse());
			
			 holder.expressionLayout.setAdapter( expressionPostAdapter);
						
			// Selection events only show a debug toast.
			holder.expressionLayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					
					Toast.makeText(context, "clicked"+pos, Toast.LENGTH_SHORT).show();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		
		holder.expressionGridProgress.setVisibility(View.GONE);
	}
	
	
	 /**
	  * Popup-menu version of the inline action views. Share and report call the same methods as
	  * those views, and any other item returns false.
	  */
	 protected void createActionPopup(View v, final MyWorldPost post,final ViewHolder holder) {
		 PopupMenu popup = new PopupMenu(context, v);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.actions, popup.getMenu());
	        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                switch (item.getItemId()) {
	                    case R.id.post_detail_share:
	                    	share(post);
	                    	return true;
	                    case R.id.post_detail_report_abuse:
	                    	openReportDialog(holder, post);
	                        return true;
	                    default:
	                        return false;
	                }
	            }
	        });
	        popup.show();
		
	}


	/**
	 * Uppercases the first letter of each space-separated word except "and". Every word, the last
	 * included, is followed by a space, so "salt and pepper" becomes "Salt and Pepper ".
	 */
	private String capitalize(String text) {
			String result ="";

			String[] sArray = text.split(" ");
			for(String s : sArray){
				
				if(s.equals("and")){
					result = result+ s+" ";
				}else{
				result = result+ s.substring(0,1).toUpperCase() +s.substring(1) +" ";
				}
			}
			return result;
	}
	
	/**
	 * Redraws the most recently opened layer, if there is one.
	 */
	public void invalidateOpenLayer(){
		if(openLayer != null){
			openLayer.invalidate();
		}
	}
	
	
	/**
	 * Starts a fresh expressed-user listing for a page. It resets paging, stops any running
	 * reaction animation, shows the slider spinner and binds an empty list to a new adapter before
	 * the first request. It also records this page's layer as openLayer.
	 */
	public void createExpressedUserPopup(String id,String group,final ViewHolder holder) {
		
			skip=0;
			
			animationCallback.stopAnimation();
			holder.expressionSliderProgress.setVisibility(View.VISIBLE);
			
			holder.expressedUsers= new ArrayList<ExpresedUser>();
			holder.userAdapter = new UserAdapter(context,holder.expressedUsers);

	        holder.expressedUserList.setAdapter(holder.userAdapter);
	        
	     
	        openLayer = holder.slideLayer;
		
			populateExpressedUser(id,group,holder);
	}
	
	
	
	/**
	 * Requests one batch of up to 10 expressed users for the post, sending skip as the offset
	 * header.
	 */
	protected void populateExpressedUser(final String id, final String group,final ViewHolder holder) {
		
		String url = GlobalVariable.PUNCH_POST_BASE_URL+"post/expressedusers";
		
				Log.e("PUNCH_URL",url);
				Log.e("PUNCH_URL",id);
				Log.e("PUNCH_URL",group);
					
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url  , null, new Response.Listener<JSONObject>() 
	{
		@Override
			public void onResponse(JSONObject response) {
			
				List<ExpresedUser> expUsers = new PostDetailParser().parseExpressedUserJsonObject(response);
				
				// A response is applied when it is empty or its size differs from the list already
				// held. After createExpressedUserPopup resets the list, any non-empty first batch
				// qualifies; a non-empty reply of equal size leaves the view and skip unchanged.
				if(expUsers.isEmpty() || expUsers.size() != holder.expressedUsers.size()){
					holder.expressedUsers.clear();
					holder.expressedUsers.addAll(expUsers);
					holder.slideLayer.openLayer(true);
					holder.userAdapter.notifyDataSetChanged();
					// Removing the footer before adding it keeps exactly one footer across
					// repeated responses.
					holder.expressedUserList.removeFooterView(holder.listFooter);
					holder.expressedUserList.addFooterView(holder.listFooter);
					holder.expressionSliderProgress.setVisibility(View.GONE);
					holder.expressedUserList.setVisibility(View.VISIBLE);
					
					if(dia != null){
					dia.dismiss();
					}
					
					// The label counts the users now held in the list: 1 gives "1 PUNCH" and 4
					// gives "4 PUNCHES".
					int total = holder.expressedUsers.size();
					if(total==1){
						holder.totalPunch.setText(total+" PUNCH");
					}else{
						holder.totalPunch.setText(total+" PUNCHES");
					}
					// The offset moves forward by the batch size of 10.
					skip = skip + 10;
				}
			}
				
		},

		new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			Log.v(TAG, error.getMessage()+ "some network error");
						createNetworkAlert(error+"");
					}
			})
	{
	@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("id",id);
				headers.put("group",group);
				// Volley reads this when it sends the request, so the header carries skip as it is
				// at that moment.
				headers.put("skip", skip+"");
				headers.put("limit", "10");
				headers.put("app_version", GlobalMethod.getAppVersionCode(context));
				return headers;
	}
	        

	};
	requestQueue.add(sr);
		
	}
	
	/**
	 * Replaces the static cities list with the locations matched by the condition header. Errors
	 * are only logged.
	 */
	private void loadAllCities() {
	
		String url = GlobalVariable.PUNCH_POST_BASE_URL
				+ "location";
				
		Log.e("PUNCH_URL",url);
				
				
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET,url  , null, new Response.Listener<JSONObject>() 
	{
		@Override
			public void onResponse(JSONObject response) {
			
			cities = new CityParser().parseJSONRespone(response);
				Log.e("**categories size**",cities.size()+"");
							
					}	
				},

				new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v("NETWORK_ERROR", error.getMessage()+ "NO NETWORK");}
		}) 
			
			{
		@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype","custom");
				headers.put("condition", "location_type='city'");
				headers.put("app_version", GlobalMethod.getAppVersionCode(context));
				return headers;
	}
	        

	};
	requestQueue.add(sr);
		
			
		}
	
	
	/**
	 * Opens the main page filtered by location or category, clearing the activities above it, and
	 * finishes the current one. The bundle keys searchtype, id, group and name describe the
	 * filter.
	 */
	protected void loadPlaceTimeLine(String locationId, String locationGroup,String type,String name) {
		Intent intent=new Intent(context,FirstMainPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		Bundle bundle = new Bundle();
		System.out.println("mira PostDetailPagerAdapter loadPlaceTimeLine name:" +name);
		bundle.putString("searchtype",type);
		bundle.putString("id",locationId);
		bundle.putString("group",locationGroup);
		bundle.putString("name",name);
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_in,R.anim.nothing);
		System.out.println("resume mira PostDetailPagerAdapter loadPlaceTimeLine name:" +name);
		
		
	}
	
	/**
	 * Opens another user's profile for a result with request code 343; the current activity stays
	 * open.
	 */
	protected void loadUserData(String userId, String userGroup,
			String type) {
		
		Intent intent=new Intent(context,OtherUserProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchtype","profile");
		bundle.putString("id",userId);
		bundle.putString("group",userGroup);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, 343);
		context.overridePendingTransition(R.anim.slide_in,R.anim.nothing);
	}
	
	/**
	 * Posts a "remove_abuse" activity with empty details. On success it shows a toast and informs
	 * reportAbuseCallback. If formatting the response for the log throws, the toast and the
	 * callback are skipped.
	 */
	protected void removeSpam(final String postId, final String postGroup) {

		String url = GlobalVariable.PUNCH_POST_BASE_URL+"user/activity";
		
		Log.e("PUNCH_URL",url);
		
		 HashMap<String, String> params = new HashMap<String, String>();
												
		 String str = "{\"post_details\": "+"{\"id\": \""+postId+"\","+
					"\"group\": \""+postGroup+"\"},"+"\"action_details\": {\"action_type\": \"remove_abuse\","+
					 "\"details\": \""+""+"\","+		"\"latitude\": \"\","+		"\"longitude\": \"\"} }";
					 
					 Log.e("PUNCH_URL_PARAM",str);
		 
					 params.put("activity", str);
					 params.put("id", GlobalVariable.PUNCH_USER_ID);
					 params.put("group", GlobalVariable.PUNCH_USER_GROUP);

						JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
								            new Response.Listener<JSONObject>() {
							        @Override
							        public void onResponse(JSONObject response) {
							        	try {
											VolleyLog.v("Response:%n %s", response.toString(4));
											
											Toast.makeText(context, "Flag removed Successfully", Toast.LENGTH_SHORT).show();
											reportAbuseCallback.removeAbuse(postId, postGroup);
										} catch (JSONException e) {
											e.printStackTrace();
										}
							           }
							       }, new Response.ErrorListener() {
							           @Override
							           public void onErrorResponse(VolleyError error) {
							                VolleyLog.e("Error: ", error.getMessage());
							           }
							       })
							       
						{
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("app_version", GlobalMethod.getAppVersionCode(context));
								return headers;
						}


							            };
		requestQueue.add(req);
		
		
	}
	
	/**
	 * Works like removeSpam but with the action "report_abuse" and the chosen reason as details;
	 * success calls reportAbuseCallback.reportedAbuse. Network errors are only logged.
	 */
	protected void reportSpam(final String postId, final String postGroup, String detail) {

		String url = GlobalVariable.PUNCH_POST_BASE_URL+"user/activity";
		
		Log.e("PUNCH_URL",url);
		
		 HashMap<String, String> params = new HashMap<String, String>();
		 String str = "{\"post_details\": "+"{\"id\": \""+postId+"\","+
				"\"group\": \""+postGroup+"\"},"+"\"action_details\": {\"action_type\": \"report_abuse\","+
				 "\"details\": \""+detail+"\","+		"\"latitude\": \"\","+		"\"longitude\": \"\"} }";
				 
				 Log.e("PUNCH_URL_PARAM",str);
		 
				 params.put("activity", str);
				 params.put("id", GlobalVariable.PUNCH_USER_ID);
				 params.put("group", GlobalVariable.PUNCH_USER_GROUP);

					JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
							            new Response.Listener<JSONObject>() {
						        @Override
						        public void onResponse(JSONObject response) {
						        	try {
										VolleyLog.v("Response:%n %s", response.toString(4));
										
										Toast.makeText(context, "Reported Successfully", Toast.LENGTH_SHORT).show();
										reportAbuseCallback.reportedAbuse(postId, postGroup);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
						           }
						       }, new Response.ErrorListener() {
						           @Override
						           public void onErrorResponse(VolleyError error) {
						                VolleyLog.e("Error: ", error.getMessage());
						           }
						       })
						       
					{
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("app_version", GlobalMethod.getAppVersionCode(context));
							return headers;
					}
					        

					            };
			requestQueue.add(req);
			
	}
	
	/**
	 * Posts a follow preference for one user to user/follow. The preferences JSON is sent as a
	 * string field next to the current user's id and group.
	 */
	protected void followUser(final String id, final String group) {

		String url = GlobalVariable.PUNCH_POST_BASE_URL+"user/follow";
		
		Log.e("PUNCH_URL",url);
		
		 HashMap<String, String> params = new HashMap<String, String>();
		 String str = "{\"follow\":[{\"id\":\""+id+"\",\"group\":\""+group+"\",\"type\": \"user\"}]}";
		 
		 Log.e("PUNCH_URL_PARAM",str);
		 
		 params.put("preferences", str);
		 params.put("id", GlobalVariable.PUNCH_USER_ID);
		 params.put("group", GlobalVariable.PUNCH_USER_GROUP);

			JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
					            new Response.Listener<JSONObject>() {
				        @Override
				        public void onResponse(JSONObject response) {
				        	try {
								VolleyLog.v("Response:%n %s", response.toString(4));
								
								Toast.makeText(context, "Followed Successfully", Toast.LENGTH_SHORT).show();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
				           }
				       }, new Response.ErrorListener() {
				           @Override
				           public void onErrorResponse(VolleyError error) {
				                VolleyLog.e("Error: ", error.getMessage());
				           }
				       })
				       
			{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("app_version", GlobalMethod.getAppVersionCode(context));
					return headers;
			}
			        

			            };
	requestQueue.add(req);
	
}

	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	/**
	 * Pages tagged "refresh" return POSITION_NONE, so the pager replaces them on
	 * notifyDataSetChanged. Post pages keep the default answer, which PagerAdapter gives as
	 * POSITION_UNCHANGED.
	 */
	@Override
	public int getItemPosition(Object object) {
		
		if(object instanceof View){
			if(((View)object).getTag().toString().equals("refresh")){
				return POSITION_NONE;
			}
		}
		
		return super.getItemPosition(object);
	}
	
	/**
	 * Expects changePriority to have stored an entry for position, since the value is unboxed from
	 * the map.
	 */
	public int getItemPriority(int position){
		
		return priorityMap.get(position);
	}
	
	
	/**
	 * Returns false when no layer has been opened yet.
	 */
	public boolean isSlidingLayerOpen(){
		
		if(openLayer != null){
			return openLayer.isOpened();
		}
		
		return false;
	}

	public void closeSlidingLayer() {
		
		if(openLayer != null){
			openLayer.closeLayer(true);
		}
		
	}

	/**
	 * Switches the load-more page from its spinner to the retry text and button. When the host is
	 * PostDetailsActivity, the button asks it to load more data. Each view is touched only if the
	 * trailing page has been instantiated.
	 */
	public void stopProgress() {
			
		if(progress != null)
		progress.setVisibility(View.GONE);
		if(noNetButton != null){
		noNetButton.setVisibility(View.VISIBLE);
		noNetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(context instanceof PostDetailsActivity){
					((PostDetailsActivity)context).loadMoreData();
				}
			}
		});
		}
		if(noNetText != null)	
		noNetText.setVisibility(View.VISIBLE);
	}
	
/**
 * Maps each page index to its priority; changePriority fills it.
 */
private HashMap<Integer, Integer> priorityMap = new HashMap<Integer, Integer>();

	/**
	 * Gives pages nearer to position higher numbers, counting down from the last page index on
	 * each side. Example with 5 pages and position 2: MAX_PRIORITY is 4; the forward loop writes
	 * 2→3, 3→2, 4→1, and the backward loop writes 2→3, 1→2, 0→1, so position 2 ends at 3.
	 */
	public void changePriority(int position){
		
		MAX_PRIORITY = getCount()-1;
		int c = MAX_PRIORITY;
			priorityMap.put(position, MAX_PRIORITY);
		for(int i = position;i<getCount();i++){
			// At the last page the forward loop writes nothing, but the backward loop still runs.
			if(position+1 >= getCount()){
				break;
			}
			--c;
			priorityMap.put(i, c);
		}
		 
		c = MAX_PRIORITY;
		for(int i = position;i>=0;i--){
			if(position-1 < 0){
				break;
			}
			--c;
			priorityMap.put(i, c);
		}
		
		for (Map.Entry<Integer, Integer> m : priorityMap.entrySet()) {
			Log.e("PRIORITY", m.getKey()+" :: "+m.getValue());
		}
		
	}
}
