/*
 * Hosts the main sliding-menu screen. onCreate picks a content fragment from the launching
 * intent's extras ("global", "profile", "rewards" or a world search by id, group and name), puts
 * it in the content frame, and puts a navigation list behind it. On the "global" path it also
 * builds a location client; once connected, the last known position is reverse-geocoded on a
 * background task, and the city and street feed a four-page first-time preferences dialog.
 * Selections from that dialog's pages build up in the selectedLocation and selectedCategories
 * lists through callback objects, and dismiss() checks them before saveUserPreference() posts them
 * and records a saved flag.
 */
package in.ralnedex.ipunch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import in.ralnedex.punch.adapter.PhotoLocationAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.entity.LocationAddress;
import in.ralnedex.punch.fragmnets.FirstTimeSaveFragment;
import in.ralnedex.punch.fragmnets.FirstTimeUserCategoryFragment;
import in.ralnedex.punch.fragmnets.FirstTimeUserCityFragment;
import in.ralnedex.punch.fragmnets.FirstTimeWelcomeFragment;
import in.ralnedex.punch.fragmnets.MyProfileFragment;
import in.ralnedex.punch.fragmnets.MyWorldFragment;
import in.ralnedex.punch.fragmnets.RewardFragment;
import in.ralnedex.punch.fragmnets.SlidingListFragment;
import in.ralnedex.punch.interfaces.NextPageCallback;
import in.ralnedex.punch.interfaces.SelectedCategoryInterface;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.GamingLogicParser;
import in.ralnedex.punch.util.Connectivity;
import in.ralnedex.punch.util.DBController;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.LinePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstMainPageActivity extends  SlidingFragmentActivity implements NextPageCallback{

	/**
	 * Static, and set to the newest instance in onCreate, so code holding it reaches whichever
	 * activity was created last.
	 */
	public static Context mContext;
	/**
	 * Fragment currently in the content frame; it is saved into the instance state under
	 * "mContent", restored in onCreate, and checked by the back-key handler.
	 */
	private Fragment mContent;
	/**
	 * Stays null until the first addCategory call creates it, which is why dismiss() checks for
	 * null as well as empty.
	 */
	ArrayList<CategoryEntity> selectedCategories ;
	/**
	 * The preferences dialog; showDialog builds a new one only when this is null or not visible.
	 */
	protected DialogFragmentWindow dialog;
	private LinePageIndicator mIndicator;
	private static final String[] CONTENT = new String[] { "Locations", "Categories"};
	private ProgressDialog pDialog;

	/**
	 * Assigned when the preferences dialog inflates its view, not in onCreate.
	 */
	public ViewPager pager; 
	private ViewPager preferencePager;
	protected String selectedAreaId , selectedAreaGroup;
	private PreferencePagerAdapter mAdapter;
	/**
	 * Static, shared with the callbacks and with createSaveJsonString; onCreate replaces it with
	 * an empty list, so selections from an earlier instance are dropped.
	 */
	static public ArrayList<CityEntity> selectedLocation;


	public static DBController dbController;

	private RequestQueue requestQueue;
	public FirstTimeUserCategoryFragment categoryFragment;

	//location
	private String searchType = "user";
	/**
	 * These four search fields start as the user's own world and are overwritten by intent extras
	 * (onCreate, onResume) and by a MyWorldFragment's arguments (switchContent).
	 */
	private String searchId = GlobalVariable.PUNCH_USER_ID;
	private String searchGroup = GlobalVariable.PUNCH_USER_GROUP;
	private String searchName = "MY WORLD";
	protected PhotoLocationAdapter cityAdapter;
	protected PhotoLocationAdapter dataAdapter;
	/**
	 * Set true only by initializeLocationModule and cleared after a successful save; onResume
	 * connects the location client only while it is true.
	 */
	private boolean connectionRequire = false;
	private LocationRequest mLocationRequest;
	private LocationManager mLocationManager;
	private LocationClient mLocationClient;
	public String currentCity;
	public String currentArea;

	/**
	 * Written by the location listener; the address lookup itself uses the Location object handed
	 * to GetAddressTask, not these fields.
	 */
	private double currentLatitude;
	private double currentLongitude;
	/**
	 * Filled by GetAddressTask when geocoding yields an address; onPostExecute copies its city and
	 * street into currentCity and currentArea.
	 */
	public LocationAddress add;

	@Override

	public void onCreate(Bundle savedInstanceState) 
	{
		System.out.println("Activity:FirstMainPageActivity");
		super.onCreate(savedInstanceState);

		mContext = FirstMainPageActivity.this ;

		setContentView(R.layout.content_frame);
		// Reset on every creation because the list is static and would otherwise keep the previous
		// instance's picks.
		selectedLocation = new ArrayList<CityEntity>();
		if(MainApplication.mSimpleFacebook == null)
		{
			MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(FirstMainPageActivity.this);
		}

		requestQueue = RequestManager.getRequestQueue();
		EasyTracker.getInstance(this).activityStart(this);

		dbController = new DBController(this);
		// Parses the bundled gaming-logic asset once per creation, before any fragment is built.
		loadGamingLogic();

		// Any extras present override all four defaults; a missing key yields null from getString.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			searchType = b.getString("searchtype");
			searchId = b.getString("id");
			searchGroup = b.getString("group");
			searchName = b.getString("name");

		}
		System.out.println("jordan FirstMainPageActivity searchName:"+searchName+","+searchType);

		// restore the content fragment after recreation
		if (savedInstanceState != null)
		{
			// Restoring the fragment lets a recreated activity keep showing the same screen
			// instead of rebuilding it from the extras.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

		}
		// A fragment is built only when none was restored. For example, searchtype "rewards" gives
		// a RewardFragment, while an unlisted type such as "category" falls through to a
		// MyWorldFragment built from the given id, group and name.
		if(mContent == null){
			System.out.println("Activity:FirstMainPageActivity");
			if(searchType.equals("global"))
			{
				mContent = MyWorldFragment.newInstance("global",null, null, "MY WORLD");
				// The location client, whose callbacks lead to the preferences dialog, is set up
				// only on this branch.
				initializeLocationModule();
			}
			else if(searchType!=null&&searchType.equals("profile"))
			{
				mContent = new MyProfileFragment();
			}else if(searchType!=null&&searchType.equals("rewards"))
			{
				mContent = new RewardFragment();
			}
			else
				mContent = MyWorldFragment.newInstance(searchType,searchId, searchGroup, searchName);

		}
		// set the Above View
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, mContent)
		.commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The behind view always gets a fresh navigation list, including after recreation.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new SlidingListFragment())
		.commit();


		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);


	}

	/**
	 * Builds, but does not connect, a high-accuracy location client, then records device details
	 * in GlobalVariable. onCreate runs before onResume, so the client exists when onResume calls
	 * connect().
	 */
	private void initializeLocationModule() {
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Set the update interval to 5 seconds
		mLocationRequest.setInterval(5000);
		// Set the priority to high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(1000);

		// Without this flag onResume would never call connect(), and none of the location
		// callbacks would fire.
		connectionRequire = true;
		mLocationClient = new LocationClient(this, connectionCallbacks, onConnectionFailedListener);
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Version code, screen size and connection type are stored globally for use elsewhere in
		// the app.
		GlobalVariable.PUNCH_APP_VERSION = getAppVersion();
		GlobalVariable.PUNCH_RESOLUTION = getResolution();
		GlobalVariable.PUNCH_CONNECTION = getConnectionType();
	}

	private void loadGamingLogic() {
		
		String json = loadJSONFromAsset();
        GamingLogicParser gam = new GamingLogicParser();
        gam.parse(json);
	}
	
	
	/**
	 * Sizes the buffer from available(), makes one read into it, and decodes the bytes as UTF-8.
	 * It returns null if opening or reading the asset throws an IOException.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getAssets().open("gaming_logic.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	
	protected String getConnectionType() {
		return Connectivity.getConnectionType(this);
	}
	/**
	 * Height comes first, so a 1080-wide by 1920-high portrait display gives "1920x1080".
	 */
	private String getResolution() 
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		return String.valueOf(height)+"x"+String.valueOf(width);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) 
	{		
		System.out.println("Activity:FirstMainPageActivity:onSaveInstanceState:"+outState);
		// Errors from putFragment are caught and logged so that super.onSaveInstanceState still
		// runs.
		try {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
			System.out.println("Activity:FirstMainPageActivity:Exception:"+e);
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
		
	}

	/**
	 * Makes the given fragment current, replaces the content frame with it using slide animations,
	 * and closes the sliding menu. A MyWorldFragment also clears the back stack and updates the
	 * search fields, so the back-key logic treats it as the new base screen.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;

		if(mContent instanceof MyWorldFragment){
			// popBackStack is asynchronous, so the count stays the same during the loop and one
			// pop is queued per existing entry.
			for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
				getSupportFragmentManager().popBackStack();
			}
			// Relies on the fragment carrying an arguments bundle with these keys; the "type"
			// value decides how the back key behaves later.
			searchType = mContent.getArguments().getString("type");
			searchId = mContent.getArguments().getString("id");
			searchGroup = mContent.getArguments().getString("group");
			searchName = mContent.getArguments().getString("name");
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in, R.anim.nothing,
				R.anim.slide_out, R.anim.nothing);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN); 
		ft.replace(R.id.content_frame, fragment)
		.commit()
		;
		getSlidingMenu().showContent();

	}




	/**
	 * Request 201 with RESULT_OK runs onResume again, which reconnects the location client if
	 * needed and re-reads the extras. COUPON_DETAIL with RESULT_OK opens the rewards screen on
	 * page_no 1. Every RESULT_OK result is then also passed to the static helper kept in
	 * MainApplication.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 201)
		{
			if (resultCode == RESULT_OK)
			{	
				onResume();
			}
		}
		else if (requestCode == GlobalVariable.COUPON_DETAIL)
		{
			if (resultCode == RESULT_OK)
			{	
				RewardFragment newContent = new RewardFragment();
				Bundle args = new Bundle();
				args.putInt("page_no", 1);
				newContent.setArguments(args);
				switchContent(newContent);

			}
		}

		if(MainApplication.mSimpleFacebook != null && resultCode == RESULT_OK)
			MainApplication.mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

	}
	/**
	 * Returns the package versionCode as text, for example "12", or "not available" when the
	 * package lookup throws.
	 */
	private String getAppVersion() {
		Context context = getApplicationContext();
		PackageManager manager = context.getPackageManager();
		String version = "not available"; 
		try {
			version =  "" + manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		return version;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Flushes pending transactions first so that a transaction committed just before this key
		// press counts in the back stack size.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FragmentManager fm = getSupportFragmentManager();
			getSupportFragmentManager().executePendingTransactions();
			if(fm.getBackStackEntryCount() > 0) {
				Log.i("MainActivity", "popping backstack");
				fm.popBackStack();
			} else {
				// With an empty back stack, the user's own world or the global world gets the
				// default back behaviour. Any other screen, for example RewardFragment, switches
				// to the user's MY WORLD instead of leaving the activity.
				if((mContent instanceof MyWorldFragment) && (searchType.equals("user") || searchType.equals("global")))
				{
					super.onKeyDown(keyCode, event);
					return super.onKeyDown(keyCode, event);
				}
				else
				{
					searchType = "user";
					mContent = MyWorldFragment.newInstance("user",GlobalVariable.PUNCH_USER_ID, GlobalVariable.PUNCH_USER_GROUP, "MY WORLD");
					switchContent(mContent);
				}
			}
			// The back key is reported as handled in every branch except the default one above.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds a non-cancellable exit prompt: "Exit" ends the process and then finishes the
	 * activity, and "Cancel" only closes the prompt.
	 */
	public void createExitAlert()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Exit iPunch!");
		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				try
				{
					// if this button is clicked, close
					System.exit(0);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				FirstMainPageActivity.this.finish();
			}
		})
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}


	/**
	 * When Play services is available and a network or GPS provider is on, a non-null last fix
	 * starts geocoding. When no provider is on, the preferences dialog opens without a city. When
	 * Play services is missing but a provider is on, nothing happens.
	 */
	private void selectDefaultLocation() {

		if(servicesConnected() && checkLocationProviders())
		{
			Location currentLocation = mLocationClient.getLastLocation();

			if(currentLocation != null)
			{
				currentLatitude = currentLocation.getLatitude();
				currentLongitude = currentLocation.getLongitude();
				getAddress();
			}

		}
		else if(!checkLocationProviders())
		{
			showDialog();
		}

	}

	/**
	 * onConnected first tries the last known location. Because getAddress disconnects the client
	 * when a fix exists, the isConnected check starts periodic updates only when no fix was
	 * available yet.
	 */
	GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks()
	{
		@Override
		public void onDisconnected() {

		}
		@Override
		public void onConnected(Bundle connectionHint) 
		{
			selectDefaultLocation();
			if (mLocationClient.isConnected()) {
				startPeriodicUpdates();
			}
		}
	};


	/**
	 * True when either the network or the GPS provider is enabled; passive providers are not
	 * considered.
	 */
	private boolean checkLocationProviders()
	{
		return mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
				|| mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}


	/**
	 * In response to a request to start updates, send a request to
	 * Location Services
	 */
	private void startPeriodicUpdates() {
		mLocationClient.requestLocationUpdates(
				mLocationRequest, locationListener);
	}

	/**
	 * In response to a request to stop updates, send a request to
	 * Location Services
	 */
	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(locationListener);
	}


	/**
	 * Reads the last fix again, stops updates and disconnects before geocoding, so one successful
	 * lookup ends location tracking for this connection.
	 */
	public void getAddress()
	{
		if (servicesConnected())
		{
			Location currentLocation = mLocationClient.getLastLocation();	
			if (mLocationClient.isConnected()) {
				stopPeriodicUpdates();
			}

			mLocationClient.disconnect();
			(new GetAddressTask(this)).execute(currentLocation);
		}
	}

	GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener()
	{
		@Override
		public void onConnectionFailed(ConnectionResult result) {

			// A resolvable failure starts the system resolution flow with request code 9000; an
			// unresolvable one shows the preferences dialog without any location.
			if(result.hasResolution())
			{
				try
				{
					result.startResolutionForResult(FirstMainPageActivity.this, 9000);
				}catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}

			}
			else
			{
				showDialog();
			}
		}
	};

	/**
	 * Every update stores the coordinates and runs selectDefaultLocation again; that call geocodes
	 * and disconnects, so in practice the first update that arrives ends the stream.
	 */
	LocationListener locationListener = new LocationListener()
	{

		@Override
		public void onLocationChanged(Location location) {
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			selectDefaultLocation();
		}
	};

	/**
	 * Reverse-geocodes the first Location on a background thread and returns a display string. It
	 * is an inner class so it can write the activity's add field and call showDialog when done.
	 */
	protected class GetAddressTask extends AsyncTask<Location, Void, String>
	{
		Context localContext;


		public GetAddressTask(Context context) {

			super();
			localContext = context;

		}

		@Override
		protected String doInBackground(Location... params) 
		{
			Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
			Location location = params[0];
			List<Address> addresses = null;
			String addressText = "";

			try 
			{
				// Asks for at most one address, so only index 0 is ever used below.
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);

			} 
			catch (IOException ioException) 
			{
				Log.e("LocationSample",getString(R.string.IO_Exception_getFromLocation));
				ioException.printStackTrace();

				// On a geocoder I/O failure the error text is returned and add is not set, so the
				// dialog opens with whatever city was known before (null at first).
				addressText = getString(R.string.IO_Exception_getFromLocation);
				return addressText;
			}
			catch (IllegalArgumentException illegalArgumentException) 
			{
				addressText = getString(R.string.illegal_argument_exception,location.getLatitude(), location.getLongitude());
				Log.e("LocationSample", addressText);
				illegalArgumentException.printStackTrace();
				return addressText;
			}

			if (addresses != null && addresses.size() > 0) 
			{
				Address address = addresses.get(0);
				// The street is the first address line only when getMaxAddressLineIndex() is above
				// 0; an address whose highest index is 0 gives an empty street, followed by
				// locality and country.
				addressText = getString(R.string.address_output_string,
						address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0)
								: "", address.getLocality(),
								address.getCountryName());

				String streetName =	address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0): "";
				String cityName = address.getLocality();
				String countryName = address.getCountryName();

				// Written on the worker thread; AsyncTask makes this write visible to
				// onPostExecute on the main thread.
				add =new LocationAddress(streetName, cityName, countryName);
			} 
			else 
			{
				addressText = getString(R.string.no_address_found);
			}

			return addressText;
		}

		@Override
		protected void onPostExecute(String address)
		{
			// The dialog is shown whether or not geocoding found an address; without one the city
			// page gets the previous currentCity and currentArea.
			if (add != null)
			{

				currentCity = add.cityName;
				currentArea = add.streetName;
			}
			showDialog();
		}
	}


	/**
	 * Checks only whether Google Play services is available on the device; it does not look at the
	 * location client's connection state.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode =
				GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		}
		else
		{
			return false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		System.out.println("jordan FirstMainPageActivity:onResume");
		System.out.println("jordan:onResume:mLocationClient:"+mLocationClient);
		System.out.println("jordan:onResume:connectionRequire:"+connectionRequire);
		System.out.println("GlobalVariable.PUNCH_USER_ID:"+GlobalVariable.PUNCH_USER_ID);
		// The client is connected only on the global path and only until preferences have been
		// saved.
		if (mLocationClient != null && connectionRequire)
		{
			mLocationClient.connect();
		}
		// Reloads the user's id and related data from shared preferences when the static value has
		// been lost.
		if(GlobalVariable.PUNCH_USER_ID == null)
		{
			GlobalMethod.loadDataFromSharedPreference(this);
		}
		// Re-reading the extras here overwrites any search fields set by switchContent, so after a
		// resume they again match the launching intent.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			searchType = b.getString("searchtype");
			searchId = b.getString("id");
			searchGroup = b.getString("group");
			searchName = b.getString("name");

		}
		System.out.println("jordan resume FirstMainPageActivity searchName:"+searchName+","+searchType);
	}
	@Override
	public void onStop() {
		// Stops updates and disconnects while the activity is not visible; onResume reconnects if
		// connectionRequire is still true.
		if (mLocationClient != null) {
			// If the client is connected with request update, need to stop
			if (mLocationClient.isConnected()) {
				stopPeriodicUpdates();
			}
			mLocationClient.disconnect();
		}
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Serves a fixed list of fragment pages, in list order, to the preferences pager.
	 */
	class PreferencePagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public PreferencePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
	/**
	 * Non-static so that it can read currentCity, currentArea and the callback fields, and set the
	 * activity's pager and indicator. It is shown as a frameless, translucent, full-screen window.
	 */
	public class DialogFragmentWindow extends DialogFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			int style = DialogFragment.STYLE_NO_FRAME;
			setStyle(style, android.R.style.Theme_Translucent_NoTitleBar);

		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{

			View view = inflater.inflate(R.layout.first_time_preferences_popup, container);
			// initializing pager

			pager = (ViewPager) view.findViewById(R.id.first_preference_pager);

			List<Fragment> fragments = getFragments();
			PreferencePagerAdapter adapter = new PreferencePagerAdapter(getChildFragmentManager(),fragments);

			pager.setAdapter(adapter);
			// With four pages, an offscreen limit of 3 keeps every page alive, so choices on the
			// city and category pages survive swiping.
			pager.setOffscreenPageLimit(3);

			// initializing the page indicator
			mIndicator = (LinePageIndicator) view.findViewById(R.id.first_preference_indicator);
			mIndicator.setViewPager(pager);


			return view;
		}

		/**
		 * Pages are ordered welcome, city, category, save. The city page gets the city and area
		 * known when the dialog is built. The save page gets the activity, whose dismiss()
		 * implements NextPageCallback.
		 */
		private List<Fragment> getFragments(){


			categoryFragment = FirstTimeUserCategoryFragment.newInstance(selectedCategoryInterface);
			List<Fragment> fList = new ArrayList<Fragment>();
			fList.add(FirstTimeWelcomeFragment.newInstance());
			fList.add(FirstTimeUserCityFragment.newInstance(currentCity, currentArea,selectedLocationInterface));
			fList.add(categoryFragment);
			fList.add(FirstTimeSaveFragment.newInstance(FirstMainPageActivity.this));
			return fList;
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
		}
	}

	//this call back will be available on selection of location event
	private SelectedLocationInterface selectedLocationInterface = new SelectedLocationInterface() {

		@Override
		public void removeLocation(CityEntity loc) {
			// Membership uses CityEntity.equals, so a city that was never added is ignored.
			if(selectedLocation != null && selectedLocation.contains(loc)){
				selectedLocation.remove(loc);
			}

		}

		@Override
		public void addLocation(CityEntity loc) {
			// Recreates the list if it has been nulled; skipping entries already present keeps
			// each city in it once.
			if(selectedLocation == null){
				selectedLocation = new ArrayList<CityEntity>();
			}
			if(!selectedLocation.contains(loc)){
				selectedLocation.add(loc);
			}

		}
	};

	//this call back will be available on selection of category event
	protected SelectedCategoryInterface selectedCategoryInterface = new SelectedCategoryInterface() {

		@Override
		public void removeCategory(CategoryEntity cat) {
			// Same add/remove rules as for locations, using CategoryEntity.equals.
			if(selectedCategories != null && selectedCategories.contains(cat)){
				selectedCategories.remove(cat);
			}
		}

		@Override
		public void addCategory(CategoryEntity cat) {
			// The first added category creates the list, which makes the null check in dismiss()
			// pass from then on.
			if(selectedCategories == null){
				selectedCategories = new ArrayList<CategoryEntity>();
			}
			if(!selectedCategories.contains(cat)){
				selectedCategories.add(cat);
			}
		}
	};

	/**
	 * Called through NextPageCallback. It checks locations first, then categories: for example,
	 * two cities and no categories shows "Select minimum one category", and nothing is sent. The
	 * progress dialog is created here but not shown; the request callbacks dismiss it, so this
	 * method must have run first.
	 */
	@Override
	public void dismiss() 
	{
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Saving Preferences");
		if(selectedLocation == null || selectedLocation.size() < 1)
		{
			for(CityEntity loc :selectedLocation)
			{
				Log.e("selectedLocation ", loc.getCityName());
			}

			Toast.makeText(this, "Select minimum one location", Toast.LENGTH_SHORT).show();
			return;	

		}

		if(selectedCategories == null || selectedCategories.size() <= 0){
			Toast.makeText(this, "Select minimum one category", Toast.LENGTH_SHORT).show();
		}else
		{
			saveUserPreference();			

		}

	}

	//display the preferences dialog
	void showDialog() {

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Removes any earlier "dialog" fragment in the same transaction; the transaction is
		// committed only by show(), so when a visible dialog already exists nothing is committed.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// showDialog can be reached several times, from geocoding, from provider checks and from
		// connection failures; this guard prevents stacking a second visible window.
		if (dialog == null || !dialog.isVisible()) {
			dialog = new DialogFragmentWindow();
			dialog.setCancelable(false);

			// Create and show the dialog.
			dialog.show(ft, "dialog");
		}
	}

	//save Preference in Server
	public void saveUserPreference()
	{
		// Posts the follow list, user id and group, with an app_version header. On success it sets
		// PUNCH_ISPREFSAVED, closes the preferences dialog and clears connectionRequire. On error
		// only a toast appears, and the dialog stays open for another try.
		String URL= GlobalVariable.PUNCH_POST_BASE_URL+"user/follow";
		String json = createSaveJsonString();
		Log.e("PUNCH_JSON", json);
		Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_ID);
		Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_GROUP);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("preferences", json);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);

		// The "preferences" value is a String, so the follow list is sent as escaped text inside
		// the body, not as a nested JSON object.
		JsonObjectRequest req = new JsonObjectRequest(URL,new JSONObject(params), 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) 
			{

				try {
					VolleyLog.v("Response:%n %s", response.toString(4));
					Log.e("Response:%n %s", response.toString(4));
					pDialog.dismiss();
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FirstMainPageActivity.this);
					SharedPreferences.Editor ed = settings.edit();
					ed.putBoolean("PUNCH_ISPREFSAVED", true);
					ed.commit();
					
					Toast.makeText(FirstMainPageActivity.this, "Preferences saved successfully", Toast.LENGTH_SHORT).show();
					
					// Dismisses both the fragment found by tag and the dialog field; normally
					// these are the same instance.
					Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
					if (prev != null) {
						DialogFragment df = (DialogFragment) prev;
						df.dismiss();
					}
					dialog.dismiss();
					// Clearing this stops later onResume calls from reconnecting the location
					// client.
					connectionRequire = false;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failure leaves PUNCH_ISPREFSAVED untouched and the preferences dialog open.
				VolleyLog.e("Error: ", error.getMessage());

				Toast.makeText(FirstMainPageActivity.this, "Preferences cannot be saved. Try again!", Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("app_version", GlobalMethod.getAppVersionCode(FirstMainPageActivity.this));
				return m;
			}

		};
		requestQueue.add(req);
	}

	//Method to create the Json String to Save in Server
	private String createSaveJsonString(){
		// Builds the JSON by concatenation, categories first and then locations, with a trailing
		// comma that the final substring removes. One category (id 5, group g) and one city (id 9,
		// group h) give {"follow":[ {"id":"5","group":"g","type": "category"},
		// {"id":"9","group":"h","type": "location"}]}. It expects selectedCategories to be
		// non-null, which dismiss() checks before calling the save.
		StringBuffer jsonString = new StringBuffer("{\"follow\":[");
		for(CategoryEntity c :selectedCategories){
			String follow = " {\"id\":\""+c.getCategoryId()+"\",\"group\":\""+c.getCategoryGroup()+"\",\"type\": \"category\"},";
			jsonString.append(follow);
		}
		if(selectedLocation!= null){
			for(CityEntity c :selectedLocation){
				String follow = " {\"id\":\""+c.getCityId()+"\",\"group\":\""+c.getCityGroup()+"\",\"type\": \"location\"},";
				jsonString.append(follow);
			}
		}
		return jsonString.substring(0,jsonString.length()-1)+"]}";
	}
	public void popBackStack()
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the back stack
		// empty.
		getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}


	/**
	 * getIntent() is not replaced here, so onResume keeps reading the extras of the intent that
	 * first started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
