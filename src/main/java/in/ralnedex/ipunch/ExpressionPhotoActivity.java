/*
 * Lets the user annotate a shared or passed-in photo with a category, an expression, a city, an
 * area and a locality text, then hands the upload to UploadService. onCreate resolves the image
 * path, decodes the bitmap in LoadImage, and starts Volley requests for categories and cities. If
 * the post base URL is unknown, it first fetches the base URLs and then retries. When the location
 * client connects, the last known location is reverse-geocoded by GetAddressTask, and whichever
 * finishes second (geocoding or the city list) preselects the matching city and area. The
 * selected* fields are filled by list clicks and by geocoding, and validateAndPost reads them only
 * after validateInput passes.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.adapter.ExpressionAdapter;
import in.ralnedex.punch.adapter.PhotoCategoryAdapter;
import in.ralnedex.punch.adapter.PhotoLocationAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.entity.LocationAddress;
import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.interfaces.PunchAnimationListener;
import in.ralnedex.punch.interfaces.SelectedExpressionInterface;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CategoriesParser;
import in.ralnedex.punch.parser.CityParser;
import in.ralnedex.punch.parser.LocationParser;
import in.ralnedex.punch.parser.PuncBaseUrls;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.PunchAnimationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements SelectedExpressionInterface so the ExpressionAdapter built in loadCategories can
 * report a tapped expression back through selectedExpression, and OnClickListener so the next and
 * post buttons share one handler.
 */
public class ExpressionPhotoActivity extends Activity implements
		SelectedExpressionInterface, OnClickListener {
	ImageView imageView;
	/**
	 * Stays null until selectedExpression is called; validateInput rejects a null or empty value
	 * with "Express Yourself".
	 */
	String selectedExpressions = null;
	TextView buttonPost;
	ImageView buttonNext;
	private String selectedCityGroup;
	View progress;
	private Intent intent;
	private Bundle bundle;
	private ListView categorySpinner;
	TextView categoryHeading;
	TextView expressionHeading;
	/**
	 * The category fields start as empty strings rather than null because the expression heading
	 * click compares selectedCategory with "" to decide whether a category has been chosen yet.
	 */
	private String selectedCategoryId = "";
	private String selectedCategory = "";
	private String selectedCategoryGroup = "";
	/**
	 * Remains null until the city request succeeds; the city heading click uses that null to retry
	 * loadCitySpinner, and GetAddressTask skips city matching while it is null.
	 */
	protected List<CityEntity> cities;
	/**
	 * Holds the areas of the last city passed to loadAreaSpinner; GetAddressTask matches the
	 * geocoded street against this list.
	 */
	protected List<CityEntity> locations;
	ImageView categoryArrow;
	ImageView expressionArrow;
	ImageView cityArrow;
	ImageView areaArrow;
	private ListView citySpinner;
	protected PhotoLocationAdapter cityAdapter;
	protected PhotoLocationAdapter dataAdapter;
	private GridView expressionGrid;
	ExpressionAdapter adapter;
	ArrayList<String> expressions;
	private ListView areaSpinner;
	TextView cityHeading;
	TextView areaHeading;
	private String selectedCity;
	private String selectedCityId;
	protected String selectedAreaId;
	private String selectedArea;
	protected String selectedAreaGroup;
	private TextView captionCount;
	private EditText shareMessageText;
	/**
	 * Set by validateInput to the text of the first failed check, and shown as a toast by
	 * validateAndPost.
	 */
	private CharSequence message;
	ScrollView scroll;
	protected List<CategoryEntity> categories;
	protected PhotoCategoryAdapter mAdapter;
	View menu;
	RequestQueue requestQueue;
	/**
	 * Either a local file path or a string containing "http"; LoadImage chooses between
	 * downloading and file decoding on that substring.
	 */
	String imagePath;
	private ImageUtil imageUtil;
	private ProgressDialog mProgress;
	/**
	 * Written by GetAddressTask.doInBackground on a worker thread and read in its onPostExecute on
	 * the main thread; it stays null when geocoding finds no address or throws.
	 */
	public LocationAddress add;
	private ImageView expressionImage;
	private LocationManager mLocationManager;
	private CheckBox socialCheck;

	/**
	 * Restores the user and base URL globals from default preferences. The ids default to "-1" and
	 * the URLs to null, so a missing PUNCH_POST_BASE_URL makes loadCategories and loadCitySpinner
	 * fetch the base URLs first.
	 */
	private void loadDataFromSharedPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		GlobalVariable.PUNCH_USER_ID = settings.getString(
				"PUNCH_USERID", "-1");
		GlobalVariable.PUNCH_USER_GROUP = settings.getString(
				"PUNCH_USERGROUP", "-1");

		GlobalVariable.userName = settings.getString("PUNCH_USERNAME",
				null);
		GlobalVariable.userCity = settings.getString("PUNCH_USERCITY",
				null);
		GlobalVariable.PUNCH_TITLE = settings.getString(
				"PUNCH_USERTITLE", null);

		GlobalVariable.IS_PREFERENCE_SAVED = settings.getBoolean(
				"PUNCH_ISPREFSAVED", false);

		GlobalVariable.PUNCH_USER_BASE_URL = settings.getString(
				"PUNCH_USER_BASE_URL", null);
		GlobalVariable.PUNCH_POST_BASE_URL = settings.getString(
				"PUNCH_POST_BASE_URL", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expression_photo);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Used as the requested width when decodeSampledBitmapFromFile computes a sample size, so
		// it has to be set before LoadImage runs.
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		Log.e("IMGAE_CRASH", "path" + type);
		// A SEND intent with an image MIME type has its content URI converted to a file path. Any
		// other launch must carry an "image_path" extra, and getExtras() returns null when the
		// intent has no extras.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				Uri mImageUri = (Uri) intent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				imagePath = ImageUtil.getRealPathFromURI(this, mImageUri);
			}
		} else {
			imagePath = getIntent().getExtras().getString("image_path");
		}

		EasyTracker.getInstance(this).activityStart(this);
		imageView = (ImageView) findViewById(R.id.expression_camera);
		buttonNext = (ImageView) findViewById(R.id.expression_next);
		buttonPost = (TextView) findViewById(R.id.post);
		progress = findViewById(R.id.progress);
		buttonPost.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		menu = findViewById(R.id.newpost_slider);
		cropImage = (ImageView) findViewById(R.id.crop);
		punchAnimationView = (PunchAnimationView) findViewById(R.id.post_punch_animation);

		System.out.println("image path:" + imagePath);

		categorySpinner = (ListView) findViewById(R.id.photo_category_layout);
		categoryHeading = (TextView) findViewById(R.id.photo_category_heading);
		expressionHeading = (TextView) findViewById(R.id.photo_expression_heading);
		expressionGrid = (GridView) findViewById(R.id.expression_grid);
		expressionImage = (ImageView) findViewById(R.id.photo_expression_image);
		expressionGrid.setVisibility(View.GONE);
		expressionImage.setVisibility(View.GONE);

		categorySpinner.setVisibility(View.GONE);
		cityHeading = (TextView) findViewById(R.id.photo_city_heading);
		citySpinner = (ListView) findViewById(R.id.photo_city_layout);
		areaHeading = (TextView) findViewById(R.id.photo_area_heading);
		areaSpinner = (ListView) findViewById(R.id.photo_area_layout);
		categoryArrow = (ImageView) findViewById(R.id.photo_category_heading_arrow);
		expressionArrow = (ImageView) findViewById(R.id.photo_expression_heading_arrow);
		cityArrow = (ImageView) findViewById(R.id.photo_city_heading_arrow);
		areaArrow = (ImageView) findViewById(R.id.photo_area_heading_arrow);
		citySpinner.setVisibility(View.GONE);
		areaSpinner.setVisibility(View.GONE);
		scroll = (ScrollView) findViewById(R.id.scroll);
		captionCount = (TextView) findViewById(R.id.photo_caption_count);
		socialCheck = (CheckBox) findViewById(R.id.check_share);
		shareMessageText = (EditText) findViewById(R.id.photo_share_message);
		shareMessageText.addTextChangedListener(mTextEditorWatcher);
		shareMessageText
				.setImeOptions(EditorInfo.IME_ACTION_DONE);

		final View activityRootView = (View) findViewById(R.id.root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getHeight();
						int widthDiff = activityRootView.getWidth();
					}
				});

		// Tapping the slider area closes the activity without posting anything.
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareMessageText.setHint(Html
				.fromHtml("<font size=\"10\">Enter street or locality here.</font>"));
		socialCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				shareMessageText
						.setHint(Html
								.fromHtml("<font size=\"10\">Enter street or locality here.</font>"));
			}
		});
		// Starts empty and is replaced by the chosen category's own expression list when a
		// category row is clicked.
		expressions = new ArrayList<String>();
		requestQueue = RequestManager.getRequestQueue();
		Log.v("UploadPhotoActivity getWidth", "" + imageView.getWidth());
		Log.v("UploadPhotoActivity getHeight", "" + imageView.getHeight());
		// Setting progress visible a few lines later is still in time, because onPostExecute is
		// delivered on the main thread and so cannot run until onCreate has returned.
		new LoadImage().execute();

		// The crop button is hidden while an expression animation plays (see selectedExpression)
		// and shown again here. The change is posted to the UI thread so it works whichever thread
		// reports the finish.
		punchAnimationView.setAnimationListener(new PunchAnimationListener() {

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cropImage.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		// Toggles the category list. Opening it calls loadCategories again only if the earlier
		// request left categories null, for example after a network error.
		categoryHeading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (categorySpinner.getVisibility() == View.VISIBLE) {
					categorySpinner.setVisibility(View.GONE);
					categoryArrow.setImageResource(R.drawable.down_arrow);

				} else {
					categorySpinner.setVisibility(View.VISIBLE);
					categoryArrow.setImageResource(R.drawable.up_arrow);
					if (categories == null)
						loadCategories();
				}
			}
		});

		// The expression grid can only be toggled after a category row has set selectedCategory;
		// otherwise a toast asks for a category first.
		expressionHeading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!selectedCategory.equals("")) {
					if (expressionGrid.getVisibility() == View.VISIBLE) {
						expressionGrid.setVisibility(View.GONE);
						expressionArrow.setImageResource(R.drawable.down_arrow);

					} else {
						expressionGrid.setVisibility(View.VISIBLE);
						expressionArrow.setImageResource(R.drawable.up_arrow);
					}
				} else {
					Toast.makeText(ExpressionPhotoActivity.this,
							"First Select The Category", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		cityHeading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (citySpinner.getVisibility() == View.VISIBLE) {
					citySpinner.setVisibility(View.GONE);
					cityArrow.setImageResource(R.drawable.down_arrow);

				} else {
					citySpinner.setVisibility(View.VISIBLE);
					cityArrow.setImageResource(R.drawable.up_arrow);
					if (cities == null)
						loadCitySpinner();
				}
			}
		});
		// Only toggles visibility. The area list is filled by loadAreaSpinner when a city is
		// chosen or preselected, so before that it opens empty.
		areaHeading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (areaSpinner.getVisibility() == View.VISIBLE) {
					areaSpinner.setVisibility(View.GONE);
					areaArrow.setImageResource(R.drawable.down_arrow);

				} else {
					areaSpinner.setVisibility(View.VISIBLE);
					areaArrow.setImageResource(R.drawable.up_arrow);
				}
			}
		});
		// Opens EditImageActivity with the original path and the current path under request code
		// 34; onActivityResult reads the edited "image_path" back for that code.
		cropImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpressionPhotoActivity.this,
						EditImageActivity.class);
				Bundle b = new Bundle();
				b.putString("full_image_path", fullImagePath);
				b.putString("old_image_path", imagePath);
				intent.putExtras(b);
				startActivityForResult(intent, 34);
			}
		});

		// Looks up the framework's holo light checkbox drawable by name from the system resources
		// instead of from the app's own resources.
		int resId = Resources.getSystem().getIdentifier(
				"btn_check_holo_light", "drawable", "android");
		socialCheck.setButtonDrawable(resId);
		imageUtil = new ImageUtil(this);

		// High-accuracy updates every 5 s, and no more often than every 1 s. The client only
		// connects in onResume, and its connectionCallbacks start the updates.
		mLocationRequest = LocationRequest.create();
		// Use high accuracy
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1000);
		// Create a new location client
		mLocationClient = new LocationClient(this, connectionCallbacks,
				onConnectionFailedListener);
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		progress.setVisibility(View.VISIBLE);

		// Globals are restored from preferences only when no user id is loaded yet or the id is
		// still the "-1" default.
		if (GlobalVariable.PUNCH_USER_ID == null
				|| GlobalVariable.PUNCH_USER_ID.equals("-1")) {
			loadDataFromSharedPreferences();

		}
		// Both requests start at once. With no post base URL, each one fetches the base URLs
		// separately and then calls itself again.
		loadCategories();
		loadCitySpinner();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Keeps the path of the image as first opened, so the crop screen always receives the
		// original even after an edit has replaced imagePath.
		fullImagePath = imagePath;
	}

	/**
	 * Fills imgDateTime, imgLat and imgLong from the file's EXIF tags. Orientation, width and
	 * length are read only for logging. Only ImageExtracter calls it.
	 */
	public void extractImageMetaData() {

		ExifInterface exifMedia = null;
		try {
			System.out.println("imagePath::" + imagePath);
			exifMedia = new ExifInterface(imagePath);
		} catch (IOException e) {
			System.out.println("imagePath ioe::" + e);
			e.printStackTrace();

		}
		imgDateTime = exifMedia.getAttribute(ExifInterface.TAG_DATETIME); // Date
		imgLat = exifMedia.getAttribute(ExifInterface.TAG_GPS_LATITUDE); // gps
		imgLong = exifMedia.getAttribute(ExifInterface.TAG_GPS_LONGITUDE); // gps
		String exifOrint = exifMedia.getAttribute(ExifInterface.TAG_ORIENTATION);
		System.out.println("Date and time:" + imgDateTime + "," + imgLat + ","
				+ imgLong + "," + exifOrint);
		String exifWidth = exifMedia.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
		String exifLength = exifMedia.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
		System.out.println("others:" + exifWidth + "," + exifLength);

	}

	/**
	 * Downloads and decodes the image at full size with no downsampling or rotation. It returns
	 * null after an IOException, or when BitmapFactory cannot decode the stream.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

	/**
	 * Takes one location fix, then stops updates and disconnects the client so the address lookup
	 * happens once per connection. The reverse geocoding runs in GetAddressTask off the main
	 * thread.
	 */
	public void getAddress() {
		if (servicesConnected()) {

			// Get the current location
			Location currentLocation = mLocationClient.getLastLocation();
			if (mLocationClient.isConnected()) {
				stopPeriodicUpdates();

			}
			mLocationClient.disconnect();
			// Start the background task
			(new GetAddressTask(this)).execute(currentLocation);
		}

	}

	/**
	 * Verify that Google Play services is available before making a request.
	 *
	 * @return true if Google Play services is available, otherwise false
	 */

	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		return (resultCode == ConnectionResult.SUCCESS);
	}

	/**
	 * Fetches the user and post base URLs into the globals and then re-enters loadCategories
	 * (isCategory true) or loadCitySpinner (false). Because PUNCH_POST_BASE_URL is now set, the
	 * retry takes the request branch. A failure only shows a "No Network Available" toast.
	 */
	private void loadBaseUrls(final boolean isCategory) {
		String url = GlobalUrls.URL_BASE + GlobalUrls.GET_URL_BASE;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", "" + response);
						PuncBaseUrls parser = new PuncBaseUrls();
						SystemEntity punchEntity = parser
								.parseJSONRespone(response);

						GlobalVariable.PUNCH_USER_BASE_URL = punchEntity
								.getUserBaseUrl();
						GlobalVariable.PUNCH_POST_BASE_URL = punchEntity
								.getPostBaseUrl();

						if (isCategory)
							loadCategories();
						else
							loadCitySpinner();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						noNetwork();
					}
				}) {

			// Volley calls this when it builds the request; the server reads the search type and
			// the app version code from headers, not from query parameters.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(ExpressionPhotoActivity.this));
				return headers;
			}
		};
		requestQueue.add(sr);

	}

	protected void noNetwork() {
		Toast.makeText(this, "No Network Available", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the category list and binds it to the category ListView. A row click copies the
	 * category's id, group and name into the selection fields, swaps in its expressions, collapses
	 * the list and opens the expression grid.
	 */
	private void loadCategories() {

		if (GlobalVariable.PUNCH_POST_BASE_URL == null)
			loadBaseUrls(true);
		else {

			String url = GlobalVariable.PUNCH_POST_BASE_URL + "category";
			Log.e("PUNCH_URL", url);
			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							CategoriesParser parser = new CategoriesParser();
							categories = parser.parseJSONRespone(response);
							mAdapter = new PhotoCategoryAdapter(
									ExpressionPhotoActivity.this, categories);
							categorySpinner.setAdapter(mAdapter);
							// The lists sit inside a ScrollView, so each ListView is given the
							// full height of all its rows and never scrolls by itself.
							setListViewHeightBasedOnChildren(categorySpinner);
							categorySpinner
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0,
												View arg1, int position,
												long arg3) {
											selectedCategoryId = categories
													.get(position)
													.getCategoryId();
											selectedCategoryGroup = categories
													.get(position)
													.getCategoryGroup();
											selectedCategory = categories.get(
													position).getName();
											expressions = categories.get(
													position).getExpressions();
											categoryHeading.setText(categories
													.get(position).getName());
											categorySpinner
													.setVisibility(View.GONE);
											categoryArrow
													.setImageResource(R.drawable.down_arrow);
											// A new adapter is built per category click, with this
											// activity as its selection callback, so the grid
											// always shows the last clicked category's
											// expressions.
											ExpressionAdapter expressionAdapter = new ExpressionAdapter(
													ExpressionPhotoActivity.this,
													expressions,
													ExpressionPhotoActivity.this);
											expressionGrid.setAdapter(expressionAdapter);
											expressionGrid
													.setVisibility(View.VISIBLE);
											expressionArrow
													.setImageResource(R.drawable.up_arrow);
										}
									});
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							Log.v("NETWORK_ERROR", error.getMessage()
									+ "NO NETWORK");
							createAlertDialog("No network Available");

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("searchtype", "all");
					headers.put("app_version",
							GlobalMethod.getAppVersionCode(ExpressionPhotoActivity.this));
					return headers;
				}
			};
			requestQueue.add(sr);
		}
	}

	/**
	 * Requests only city-type locations, using the "condition" header. After binding, it
	 * preselects the geocoded city if GetAddressTask already set currentCity, and loads that
	 * city's areas.
	 */
	private void loadCitySpinner() {

		if (GlobalVariable.PUNCH_POST_BASE_URL == null)
			loadBaseUrls(false);
		else {

			String url = GlobalVariable.PUNCH_POST_BASE_URL + "location";
			Log.e("PUNCH_URL", url);
			JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							CityParser parser = new CityParser();
							cities = parser.parseJSONRespone(response);
							cityAdapter = new PhotoLocationAdapter(
									ExpressionPhotoActivity.this, cities);
							citySpinner.setAdapter(cityAdapter);
							// This branch covers the case where geocoding finished before the city
							// list; when the list comes first, GetAddressTask.onPostExecute does
							// the matching instead.
							if (currentCity != null) {
								int index = setCurrentCity(cities, currentCity);
								citySpinner.setSelection(index);
								selectedCity = cities.get(index).getCityName();
								selectedCityId = cities.get(index).getCityId();
								selectedCityGroup = cities.get(index)
										.getCityGroup();

								cityHeading.setText(cities.get(index)
										.getCityName());
								loadAreaSpinner(cities.get(index));

							}
							setListViewHeightBasedOnChildren(citySpinner);
							citySpinner
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0,
												View arg1, int position,
												long arg3) {
											selectedCity = cities
													.get(position)
													.getCityName();
											selectedCityId = cities
													.get(position).getCityId();
											selectedCityGroup = cities.get(
													position).getCityGroup();
											cityHeading.setText(cities.get(
													position).getCityName());
											citySpinner
													.setVisibility(View.GONE);
											cityArrow
													.setImageResource(R.drawable.down_arrow);
											loadAreaSpinner(cities.get(position));
										}
									});

						}
					}, new Response.ErrorListener() {
						// A failed city request leaves cities null, so opening the city heading
						// retries the load.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("searchtype", "custom");
					headers.put("condition", "location_type='city'");
					headers.put("app_version",
							GlobalMethod.getAppVersionCode(ExpressionPhotoActivity.this));
					return headers;
				}
			};
			requestQueue.add(sr);
		}
	}

	/**
	 * Exact name match, where the last match wins and no match gives 0. For example, cities [A, B,
	 * C] with "B" give 1, and "Z" gives 0, so an unknown city preselects the first entry.
	 */
	private int setCurrentCity(List<CityEntity> cList, String currentValue) {
		int index = 0;
		for (CityEntity c : cList) {
			if (c.getCityName().equals(currentValue)) {
				index = cList.indexOf(c);
			}
		}
		return index;
	}

	/**
	 * Unlike setCurrentArea's city counterpart, this matches when the area name appears inside the
	 * geocoded street text, and the last match wins. For example, "Park Lane North" with areas
	 * [Park, North] gives 1; no match gives 0.
	 */
	private int setCurrentArea(List<CityEntity> cList, String currentValue) {
		int index = 0;
		for (CityEntity c : cList) {
			if (currentValue.contains(c.getCityName())) {
				index = cList.indexOf(c);
			}
		}
		return index;
	}

	/**
	 * Requests the grouped location units for the city named in the "parent" header. It keeps the
	 * group keyed by this city's name, preselects an area from currentArea when there is one, and
	 * always collapses the area list after the data arrives.
	 */
	private void loadAreaSpinner(final CityEntity city) {

		String url = GlobalVariable.PUNCH_POST_BASE_URL + "location/units/groupby/"
				+ true;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						LocationParser parser = new LocationParser();
						// The parsed result is looked up by city name, so a city with no group
						// leaves locations null; the preselection guard below checks for null and
						// empty lists before indexing.
						locations = parser.parseJSONRespone(response).get(
								city.getCityName());
						dataAdapter = new PhotoLocationAdapter(ExpressionPhotoActivity.this,
								locations);
						areaSpinner.setAdapter(dataAdapter);
						if (locations != null && locations.size() > 0
								&& currentArea != null) {

							int index = setCurrentArea(locations, currentArea);
							areaSpinner.setSelection(index);
							selectedArea = locations.get(index).getCityName();
							selectedAreaId = locations.get(index).getCityId();
							selectedAreaGroup = locations.get(index)
									.getCityGroup();

							areaHeading
									.setText(locations.get(index).getCityName());
						}
						areaSpinner.setVisibility(View.GONE);
						areaArrow.setImageResource(R.drawable.down_arrow);
						setListViewHeightBasedOnChildren(areaSpinner);
						areaSpinner
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int position, long arg3) {
										selectedArea = locations.get(position)
												.getCityName();
										selectedAreaId = locations.get(position)
												.getCityId();
										selectedAreaGroup = locations
												.get(position).getCityGroup();
										areaHeading.setText(selectedArea);
										areaSpinner.setVisibility(View.GONE);
										areaArrow
												.setImageResource(R.drawable.down_arrow);
									}
								});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				String parent = createParentString(city);
				Log.e("PUNCH_PARAM", parent);
				headers.put("parent", parent);
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(ExpressionPhotoActivity.this));
				return headers;
			}
		};
		requestQueue.add(sr);

	}

	/**
	 * Builds the JSON for the "parent" header by string concatenation. For example, id "7" and
	 * group "g" give {"parent_locations": [ {"id": "7","group": "g"}]}.
	 */
	private String createParentString(CityEntity c) {
		String s = "{\"parent_locations\": [ " + "{" + "\"id\": \""
				+ c.getCityId() + "\"," + "\"group\": \"" + c.getCityGroup()
				+ "\"" + "}";

		return s + "]" + "}";
	}

	/**
	 * Despite the name, this shows a short toast and no dialog.
	 */
	public void createAlertDialog(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.expression_next || view.getId() == R.id.post) {
			validateAndPost();
		}
	}

	/**
	 * Only a passing validateInput lets the upload start. The selections and texts are copied into
	 * the UploadService extras, the feed text is added only when the share box is checked, and
	 * uploadRunning is flagged before the activity finishes.
	 */
	private void validateAndPost() {

		if (validateInput()) {
			Log.e("validate", "if");
			if (imagePath != null) {
				intent = new Intent(this, UploadService.class);
				bundle = new Bundle();
				bundle.putString("image", imagePath);
				bundle.putString("imageExpression", selectedExpressions);
				bundle.putString("selectedCityId", selectedCityId);
				bundle.putString("selectedCityGroup", selectedCityGroup);
				bundle.putString("selectedAreaId", selectedAreaId);
				bundle.putString("selectedAreaGroup", selectedAreaGroup);
				bundle.putString("selectedCategoryId", selectedCategoryId);
				bundle.putString("selectedCategoryGroup", selectedCategoryGroup);
				bundle.putString("captionText", captionText);
				bundle.putString("shareMessage", shareMessage);
				if (socialCheck.isChecked()) {
					bundle.putString("feed", feedMessage);
				}
				intent.putExtras(bundle);
				startService(intent);
				MainApplication.uploadRunning = true;
				finish();
			}
		} else {
			Log.e("validate", "message:" + message);
			// No toast is shown when validateInput returned false only to start the Facebook
			// login, unless an earlier failure left a message behind.
			if (message != null && !message.toString().trim().equals(""))
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the characters left out of 100, which can go negative. For example, 105 typed
			// characters show -5, and validateInput then rejects the caption.
			captionCount.setText(String.valueOf(100 - s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	String captionText;
	private Bitmap mPhoto;
	String fullImagePath;
	private String currentArea;
	private String currentCity;
	private int deviceWidth;
	PunchAnimationView punchAnimationView;
	private String[] expressionNames = { "paint", "zipped", "horn", "applause", "box",
			"broom", "dhol", "fire", "gun", "jail", "nail", "rose" };
	long imageWidth, imageHeight;

	ImageView cropImage;
	String imgDateTime = "";
	String imgLong = "";
	String imgLat = "";

	/**
	 * Checks run in a fixed order, and only the first failure's message is kept: length,
	 * expression, city, locality text, image, and then the Facebook session. captionText and
	 * shareMessage both receive the same field text.
	 */
	private boolean validateInput() {
		
		captionText = shareMessageText.getText() != null ? shareMessageText
				.getText().toString() : "";
		boolean isValid = false;
		shareMessage = shareMessageText.getText() != null ? shareMessageText
				.getText().toString() : "";
		Log.e("validate", "shareMessage:" + shareMessage);

		if (captionText.length() > 100) {
			message = "You can enter maximum 100 character only";
		} else if (selectedExpressions == null|| selectedExpressions.length()<=0) {
			message = "Express Yourself";
		} else if (this.selectedCity == null) {
			message = "Select Your City!";
		} else if (this.shareMessage.isEmpty()) {
			message = "Please enter the street or locality";
		} else if (this.imagePath == null) {
			message = "Select a picture to upload.";
		} else if (socialCheck.isChecked()) {
			// When sharing is on and no session exists, this starts a login and returns false;
			// mOnLoginListener.onLogin later calls validateAndPost again, so the post resumes
			// after a successful login.
			MainApplication.mSimpleFacebook = SimpleFacebook
					.getInstance(ExpressionPhotoActivity.this);
			if (!MainApplication.mSimpleFacebook.isLogin()) {
				Toast.makeText(this,
						"Facebook Session Not Available, Login First.",
						Toast.LENGTH_SHORT).show();
				MainApplication.mSimpleFacebook.login(mOnLoginListener);

			} else {
				isValid = true;
			}
		} else
			isValid = true;
		return isValid;
	}

	/**
	 * Drives the progress dialog during login; a successful login completes the profile and
	 * retries validateAndPost.
	 */
	public SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {
		String TAG = "FacebookUtils  --  " + "mOnLoginListener";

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
			GlobalMethod.profileCompelted(new SocialLoginCallback() {

				@Override
				public void finishLogin() {
					Log.e("FB", "finish login");

				}
			}, ExpressionPhotoActivity.this, profile);
			hideDialog();
			validateAndPost();
		}

		@Override
		public void onLoading() {
			showDialog();

		}
	};

	/**
	 * An instance field initializer, so it is built when the activity object is created and reads
	 * GlobalVariable.userName before onCreate restores it from preferences. Its parts are
	 * separated by "<>".
	 */
	final String feedMessage = GlobalVariable.userName
			+ " is now the part of a secret crew playing the change. "
			+ "<>"
			+ "<>"
			+ "Make a difference"
			+ "<>"
			+ "Unveil the mystery behind and join the force soon."
			+ "<>"
			+ "http://images.example/categories/politics.png"
			+ "<>" + GlobalVariable.SHARE_URL;

	String shareMessage = "";

	/**
	 * Any exception from showing the dialog is swallowed, so a failure leaves mProgress unset.
	 */
	private void showDialog() {
		try {
			mProgress = ProgressDialog.show(this, "Loading", "fetching data...",
					true);
		} catch (Exception e) {
		}

	}

	/**
	 * Calling this before showDialog hits a null mProgress; the catch swallows that case.
	 */
	private void hideDialog() {
		try {
			mProgress.hide();
		} catch (Exception e) {
		}
	}

	/**
	 * Called by the ExpressionAdapter when an expression is tapped. It stores the choice, shows
	 * its static image and plays its animation, and the crop button returns when the animation
	 * listener fires onFinish.
	 */
	@Override
	public void selectedExpression(String str) {
		cropImage.setVisibility(View.GONE);
		selectedExpressions = str;
		expressionHeading.setText("");
		expressionImage.setVisibility(View.VISIBLE);
		expressionImage.setImageResource(GlobalMethod
				.getUnSelectedImageResource(str));
		punchAnimationView.playAnimation(str);
	}

	/**
	 * Sums the measured height of every adapter row plus the dividers between rows, and sets that
	 * as the ListView's height. For example, 3 rows of 40 px with a 2 px divider give 120 + 2*2 =
	 * 124 px. The row view is reused as convertView from one pass to the next.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new LayoutParams(desiredWidth,
						LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	/**
	 * Reverse-geocodes one location on a worker thread. doInBackground stores the parsed street,
	 * city and country in the outer field add, and onPostExecute uses add to preselect the city
	 * and area.
	 */
	protected class GetAddressTask extends AsyncTask<Location, Void, String> {
		// Store the context passed to the AsyncTask when the system
		// instantiates it.
		Context localContext;

		// Constructor called by the system to instantiate the task
		public GetAddressTask(Context context) {
			super();
			localContext = context;
		}

		// Get a Geocoder instance, get the latitude and longitude
		// look up the address, and return it
		@Override
		protected String doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
			// Get the current location from the input parameter list
			Location loc = params[0];
			// Create a list to contain the result address
			List<Address> addresses = null;
			try {

				// Asks for at most one address, so only the best match is considered.
				addresses = geocoder.getFromLocation(loc.getLatitude(),
						loc.getLongitude(), 1);
			} catch (IOException e1) {
				Log.e("LocationSample",
						getString(R.string.IO_Exception_getFromLocation));
				e1.printStackTrace();
				return (getString(R.string.IO_Exception_getFromLocation));
			} catch (IllegalArgumentException e2) {
				String errorString = getString(
						R.string.illegal_argument_exception,
						loc.getLatitude(), loc.getLongitude());
				Log.e("LocationSample", errorString);
				e2.printStackTrace();
				return errorString;
			}

			// The street is taken from the first address line only when getMaxAddressLineIndex is
			// above 0; an address with just one line (index 0) gives an empty street.
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String addressText = getString(R.string.address_output_string,
						address.getMaxAddressLineIndex() > 0 ? address
								.getAddressLine(0) : "", address.getLocality(),
						address.getCountryName());
				String street =  address.getMaxAddressLineIndex() > 0 ? address
						.getAddressLine(0) : "";
				String city = address.getLocality();
				String countryName = address.getCountryName();
				add = new LocationAddress(street, city,countryName);
				return addressText;
			} else {

				return getString(R.string.no_address_found);

			}
		}

		/**
		 * Matches the geocoded city against the loaded cities by exact name and loads that city's
		 * areas. It matches the street against whatever areas are already loaded. Neither loop
		 * breaks, so the last match wins.
		 */
		@Override
		protected void onPostExecute(String address) {
			if (add != null) {
				currentCity = add.cityName;
				currentArea = add.streetName;
				int i = 0;
				if (cities != null && currentCity != null) {
					for (i = 0; i < cities.size(); i++) {
						if (cities.get(i).getCityName().equals(currentCity)) {
							selectedCity = cities.get(i).getCityName();
							selectedCityId = cities.get(i).getCityId();
							selectedCityGroup = cities.get(i).getCityGroup();
							citySpinner.setSelection(i);
							cityHeading.setText(cities.get(i).getCityName());
							loadAreaSpinner(cities.get(i));
						}
					}
				}
				if (locations != null && currentArea != null) {

					for (i = 0; i < locations.size(); i++) {
						if (currentArea.contains(locations.get(i).getCityName())) {
							selectedArea = locations.get(i).getCityName();
							selectedAreaId = locations.get(i).getCityId();
							selectedAreaGroup = locations.get(i).getCityGroup();
							areaSpinner.setSelection(i);
							areaHeading.setText(locations.get(i).getCityName());
						}
					}

				}
				
			}
		}
	}

	/**
	 * On connect, it tries the default location first and starts periodic updates only if the
	 * client is still connected. When a last location exists, getAddress has already disconnected,
	 * so updates start only when no fix was available.
	 */
	ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks() {

		@Override
		public void onDisconnected() {

		}

		@Override
		public void onConnected(Bundle arg0) {

			selectDefaultLocation();
			if (mLocationClient.isConnected()) {
				startPeriodicUpdates();

			}
		}

	};
	double currentLatitude;
	double currentLongitude;

	/**
	 * Only errors with a resolution are acted on, by starting the resolution activity with request
	 * code 9000; other failures leave location preselection off.
	 */
	OnConnectionFailedListener onConnectionFailedListener = new OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (result.hasResolution()) { // there was an error with the
											// connection
				try {
					result.startResolutionForResult(
							ExpressionPhotoActivity.this, 9000);
				} catch (SendIntentException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;

	/**
	 * Needs Play services and either the network or the GPS provider enabled, plus a last known
	 * fix. The coordinates are also published as strings in the globals before geocoding starts.
	 */
	private void selectDefaultLocation() {

		if (servicesConnected()) {
			if (checkLocationProviders()) {
				Location currentLocation = mLocationClient.getLastLocation();
				if (currentLocation != null) {
					currentLatitude = currentLocation.getLatitude();
					currentLongitude = currentLocation.getLongitude();
					GlobalVariable.PUNCH_LATITUDE = String.valueOf(currentLatitude);
					GlobalVariable.PUNCH_LONGITUDE = String.valueOf(currentLongitude);
					getAddress();
				}
			}
		}
	}

	private boolean checkLocationProviders() {
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}

	private void startPeriodicUpdates() {

		mLocationClient.requestLocationUpdates(mLocationRequest,
				locationListener);

	}

	/**
	 * In response to a request to stop updates, send a request to Location
	 * Services
	 */
	private void stopPeriodicUpdates() {

		mLocationClient.removeLocationUpdates(locationListener);
	}

	/**
	 * Each update refreshes the coordinates and retries selectDefaultLocation; once a last
	 * location is available, that path disconnects the client and ends the updates.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			selectDefaultLocation();

		}
	};

	/**
	 * Doubles the sample size while both halved dimensions stay above the request. For example, a
	 * 4000x3000 image with a 1080x540 request starts at 2000x1500: 1500>540 and 2000>1080 give 2;
	 * then 1000 is not above 1080, so the result is 2 and the image decodes at 2000x1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps
			// both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds to pick the sample size against the
	 * device width and 270 dp, and the second decodes in RGB_565 to use 2 bytes per pixel. The
	 * result is then rotated by the stored orientation.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path) {

		System.out.println("tester decodeSampledBitmapFromFile:" + path);
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, deviceWidth,
				GlobalMethod.dpToPx(270));
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			Log.d("ERROR", e.toString());
		}
		// A file that cannot be decoded gives a null bitmap, which is returned unrotated.
		int orientation = getOrientation(path);
		if (bmp != null && orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	/**
	 * Returns the rotation in degrees. It first looks for the MediaStore row whose DATA column
	 * equals the path; without one, it falls back to the EXIF tag. A missing tag makes parseInt
	 * throw NumberFormatException, which leaves 0.
	 */
	private int getOrientation(String path) {
		int orientation = 0;
		Cursor cursor = null;

		try {
			cursor = getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.ORIENTATION },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			} else {
				try {
					ExifInterface exif = new ExifInterface(path);
					String exifOrint = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					int exifOrientation = Integer.parseInt(exifOrint);
					switch (exifOrientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;

						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = 270;
						break;
					// EXIF value 5 (transpose) turns by 270 degrees; its mirror is ignored. Any
					// value not listed falls through to 0.
					case ExifInterface.ORIENTATION_TRANSPOSE:
						orientation = 270;
						break;

					default:
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

		} catch (Throwable th) {
			// nothing
		}
		// The cursor is closed outside the try, so it is closed even after the Throwable catch.
		if (cursor != null) {
			cursor.close();
		}

		return orientation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connects on every resume, paired with the disconnect in onStop, so each return to the
		// screen repeats the location lookup and preselection.
		if (mLocationClient != null)
			mLocationClient.connect();

	}

	@Override
	public void onStop() {
		// If the client is connected
		if (mLocationClient.isConnected()) {
			stopPeriodicUpdates();
		}
		mLocationClient.disconnect();

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Loads mPhoto off the main thread. onPostExecute shows it only when non-null and always hides
	 * the progress view.
	 */
	class LoadImage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("IMGAE_CRASH", "inside load");
			if (imagePath.contains("http")) {
				mPhoto = getBitmapFromURL(imagePath);
			} else {
				mPhoto = decodeSampledBitmapFromFile(imagePath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.e("IMGAE_CRASH", "inside onpost" + mPhoto);
			if (mPhoto != null) {
				imageView.setImageBitmap(mPhoto);
			}
			progress.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to SimpleFacebook only when it is RESULT_OK, whatever the
		// request code.
		if (MainApplication.mSimpleFacebook != null && resultCode == RESULT_OK) {
			MainApplication.mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		}
		// Request code 34 is the crop screen. Its returned path replaces imagePath, which is then
		// posted and reloaded, while fullImagePath still points at the original.
		if (requestCode == 34 && data != null) {
			imagePath = data.getExtras().getString("image_path");
			new LoadImage().execute();
		}
	}

	/**
	 * Compresses to JPEG at quality 40 into a new file from ImageUtil and returns its path, or
	 * null when the file cannot be created or written.
	 */
	public String saveBitmapToFile(Bitmap _bitmapScaled) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		_bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
		File f;
		try {
			f = new ImageUtil(this).createImageFile();

			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			return f.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the decoded photo once the activity is destroyed, so that bitmap must not be
		// used afterwards.
		if (mPhoto != null) {
			try {
				mPhoto.recycle();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs extractImageMetaData on a worker thread so EXIF parsing stays off the main thread.
	 */
	class ImageExtracter extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			extractImageMetaData();
			return null;
		}

	}
}
