/*
 * Static helpers shared by the app's screens: unit conversion, network checks and retry dialogs,
 * image sizing, status and icon lookups, level titles, "time ago" text, Facebook sharing and login
 * hand-off, and loading saved user state. Most methods read or write static fields of
 * GlobalVariable and MainApplication.mSimpleFacebook, so a result depends on what earlier calls
 * stored there. For example, profileCompelted sets the user id and auth token before it builds the
 * network JSON, and onBackPressFromNotification reloads preferences before it reads the user id.
 * The sharing methods take one feed string whose fields are separated by "<>" and split it into
 * the parts the dialogs and the Feed builder need. getTitle compares points against the thresholds
 * that experienceLevel computes.
 */
package in.ralnedex.punch.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.SimpleFacebook;
import in.ralnedex.ipunch.facebookhelper.Feed;
import in.ralnedex.ipunch.facebookhelper.Profile;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.socialnetworking.MyLoginPopup;
import in.ralnedex.punch.view.PullAndLoadListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static, so callers use them without an instance.
 */
public class GlobalMethod {

	/**
	 * Multiplier applied to each entry of primary when experienceLevel builds point thresholds.
	 */
	private static int experienseBase = 10;
	/**
	 * Step sizes for experienceLevel, a 1 followed by primes; its 26 entries limit experienceLevel
	 * to n from 0 to 26.
	 */
	private static int[] primary = { 1, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61,
			67, 71, 73, 79, 83, 89, 97 };
	
	private RequestQueue requestQueue;
	
	/**
	 * Multiplies by the system display density and truncates toward zero, e.g. 16 dp at density
	 * 2.0 gives 32 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Inverse of dpToPx, truncating, so 33 px at density 2.0 gives 16 rather than 16.5.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}
	
	/**
	 * Returns the manifest versionCode as text, or "0" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppVersionCode(Activity act) {
		PackageInfo pInfo;
		String version = "0";
		try {
			pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			version = pInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	
	/**
	 * Asks for publish_actions only when the active session lacks it; the result comes back to the
	 * activity under the GlobalVariable.FB_PUBLISH request code, with friends as the default
	 * audience.
	 */
	public static void getPublishPermission(Activity mActivity) {
		Session session = Session.getActiveSession();
		if (!session.getPermissions().contains("publish_actions")) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					mActivity, PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(GlobalVariable.FB_PUBLISH);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
		
	}
	
	/**
	 * Needs the ACCESS_NETWORK_STATE permission; no active network at all counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Activity act) {
		ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}


	/**
	 * Maps an action key to a share sentence built around the given name; e must be non-null
	 * because equals is called on it, and any unlisted key gets the generic sentence of the final
	 * else.
	 */
	public static String getMessage(String e, String name) {
		String m = "";
		if (e.equals("hockey")) {
			m = name + " has smacked it hard! Join the Action.";

		} else if (e.equals("nose_clip")) {
			m = name + " can't breathe! See what's choking it up!";

		} else if (e.equals("paint_ball")) {
			m = name
					+ " is a part of secret crew playing the change.";

		} else if (e.equals("road_roller")) {
			m = name + " is riding a bulldozer! See what just got a fix!";

		} else if (e.equals("ambulance")) {
			m = name + " has called out for an emergency! See how you can";

		} else if (e.equals("hand_speaker")) {
			m = name + " is making some noise! Hear it loud";

		} else if (e.equals("smear")) {
			m = "Well, someone got smeared all black by " + name
					+ ". Want to know who?";

		} else if (e.equals("zipped")) {
			m = "Zipped up and sealed forever! " + name
					+ " zips up in one swift action.";

		} else if (e.equals("horn")) {
			m = "The silence is broken loud and clear. "
					+ name + " BLOWS THE HORN!";

		} else if (e.equals("paint")) {
			m = name
					+ " is a part of secret crew playing the change";

		} else if (e.equals("applause")) {
			m = "A thousand hands break into an applause! Join "
					+ name + " in this ovation.";

		} else if (e.equals("box")) {
			m = name
					+ " is punching the lights out of everyone! SEE WHO GOT PUNCHED BY "
					+ name + "!";

		} else if (e.equals("broom")) {
			m = "Swish-Swash-Vroom the broom goes into action! "
					+ name + " BROOMS IT AWAY!";

		} else if (e.equals("gun")) {
			m = "With a gun in hand "+ name + "  shoots them all!";

		} else if (e.equals("jail")) {
			m = " LOCKED UP, hand cuffed... see who has "
					+ name + " thrown behind bars!";

		} else if (e.equals("nail")) {
			m = "Who got diffused? "
					+ name + " just punctured someone!";

		} else if (e.equals("fire")) {
			m = "See what lit " + name
					+ "’S fire of fury!";

		} else if (e.equals("rose")) {
			m = name + " is showering flowers! Join the celebration";

		} else if (e.equals("heart_break")) {
			m = name + " is heartbroken! Mend the tender heart now!";

		} else if (e.equals("champagne")) {
			m = "The bubbly is in full flow! "
					+ name + " just popped open the champagne bottle! Get your glass too!";

		} else if (e.equals("bulb")) {
			m = "Eureka! " + name
					+ " just got an idea! See what struck " + name
					+ "'s mind";

		} else {
			m = name + " is a part of secret crew playing the change";
		}

		return m;
	}

	public static String getDeviceID(Activity activity) {

		// getDeviceId requires the READ_PHONE_STATE permission on the platform.
		TelephonyManager mTelephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String DEVICEID = mTelephonyManager.getDeviceId();
		// A null id, or the all-zero one, is replaced by a fixed value, so the method always
		// returns a non-null string.
		if (DEVICEID == null || DEVICEID.equals("000000000000000"))
			DEVICEID = "555676657823465";
		return DEVICEID;
	}

	/**
	 * Shows a modal dialog that either re-queues the failed request or gives up and resets the
	 * list view's loading indicators.
	 */
	public static void showRetryDialog(final Activity act, final JsonObjectRequest sr, final PullAndLoadListView listView) {
		try {
			String titleStr = "Network Not Available!Try Again";
			String btnStr1 = "Retry";
			String btnStr2 = "Cancel";

			// Fetched once here and captured by the Retry listener, so the retried request goes to
			// the shared queue from RequestManager.
			final RequestQueue requestQueue = RequestManager.getRequestQueue();
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(act,
					android.R.style.Theme_Holo_Dialog));
			// Not cancelable, so the user must pick Retry or Cancel and the list view is never
			// left in its loading state by a dismiss-by-back.
			alert.setCancelable(false);
			alert.setTitle(titleStr);

			alert.setPositiveButton(btnStr1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The network is checked again on each tap; while it is still down, a
							// fresh dialog is shown in place of the dismissed one, as many times
							// as needed.
							if (isNetworkAvailable(act)) {
								requestQueue.add(sr);
							} else {
								showRetryDialog(act, sr,listView);
							}
						}
					});

			alert.setNegativeButton(btnStr2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// listView may be null for callers without a list; when present, both
							// the load-more and the pull-to-refresh indicators are cleared.
							if(listView != null) {
								listView.onLoadMoreComplete(false);
								listView.onRefreshComplete();
							}
						}
					});
			alert.show();
		} catch (Exception e) {
			Log.d("showRetryDialog ", "error  " + e);
		}
	}

	/**
	 * Scales the view's height so the loaded bitmap keeps its aspect ratio at the given width; the
	 * drawable must be a BitmapDrawable, because the cast fails for other drawable types.
	 */
	public static void resizeImageToKeepAspectRatio(
			NetworkImageView postImage, int intendedWidth) {
		
		
		Bitmap loadedImage = ((BitmapDrawable) postImage.getDrawable())
				.getBitmap();
		
		Log.d("IMAGE_RESIZE", "intendedWidth " + intendedWidth);
		if (loadedImage != null) {
			int originalWidth = loadedImage.getWidth();
			int originalHeight = loadedImage.getHeight();
			
			Log.d("IMAGE_RESIZE", "originalWidth " + originalWidth);
			Log.d("IMAGE_RESIZE", "originalHeight " + originalHeight);
			
			// Float division keeps the fraction: a 400 x 300 bitmap with intendedWidth 800 gives
			// scale 2.0 and newHeight 600.
			float scale = (float)intendedWidth/originalWidth;
			
 
			int newHeight = Math.round(originalHeight * scale);
			Log.d("IMAGE_RESIZE", "new height " + newHeight);
			postImage.getLayoutParams().width = intendedWidth;
			postImage.getLayoutParams().height = newHeight;
			// Replaces the layout params with a new LinearLayout.LayoutParams of the computed
			// size; the field writes just above only change the old params object.
			postImage.setLayoutParams(new LinearLayout.LayoutParams(intendedWidth, newHeight));
		}

	}

	/**
	 * Resets the signed-in user's globals to empty strings, except the city, which goes back to a
	 * fixed default.
	 */
	public static void clearGlobalVariable() {
		GlobalVariable.userCity = "Bangalore";
		GlobalVariable.userEmail = "";
		GlobalVariable.userName = "";
		GlobalVariable.userId = "";
		GlobalVariable.userImageUrl = "";
		GlobalVariable.userLocaiton = "";
		GlobalVariable.PUNCH_USER_IMAGE = "";
	}

	/**
	 * Sends the user's subscription lists in a blocking JSON POST and returns the response body;
	 * being synchronous, it belongs off the UI thread.
	 */
	public static String saveRequest(String path,
			HashMap<String, String> params) throws Exception {

		// Device, location, version, connection and resolution are appended as query parameters
		// taken from GlobalVariable at call time.
		String url = path + "?device_id="
				+ GlobalVariable.PUNCH_DEVICE_ID + "&device=" + "android"
				+ "&geo_codes=" + GlobalVariable.PUNCH_GEOCODE + "&app_ver="
				+ GlobalVariable.PUNCH_APP_VERSION + "&conn="
				+ GlobalVariable.PUNCH_CONNECTION + "&resolution="
				+ GlobalVariable.PUNCH_RESOLUTION;

		String sSUbscribedcities = params.get("subscribed_cities");
		String sSUbscribedlocations = params.get("subscribed_locations");
		String sSubscribedcglategory_ids = params.get("subscribed_category_ids");
		
		String subscribed_user  =  params.get("subscribed_user_ids");
		
		// The four values are pasted in unquoted, so each must already be valid JSON such as an
		// array; a missing key becomes the literal null.
		String body = "{\"content\": {\"subscribed_cities\": " + sSUbscribedcities
				+ ", \"subscribed_locations\": " + sSUbscribedlocations + 
				", \"subscribed_category_ids\": " + sSubscribedcglategory_ids + 
				
				", \"subscribed_user_ids\": " + subscribed_user + "}}";

		DefaultHttpClient httpClient = new DefaultHttpClient();
		ResponseHandler<String> resonseHandler = new BasicResponseHandler();

		HttpPost postMethod = new HttpPost(url);
		postMethod.setHeader("Content-Type", "application/json");
		postMethod.setEntity(new ByteArrayEntity(body.getBytes("UTF8")));

		// BasicResponseHandler throws HttpResponseException for status codes of 300 and above, so
		// callers see that as the declared Exception.
		String response = httpClient.execute(postMethod, resonseHandler);
		return response;
	}
	
	/**
	 * Picks the title string for a point total by finding the threshold band it falls in; e.g. 15
	 * points is above experienceLevel(0) = 10 and at most experienceLevel(1) = 20, so index 1.
	 */
	public static String getTitle(Context context , int points) {
		String[] titles   = context.getResources().getStringArray(R.array.user_title);
		int titleIndex   = 0;
		if (points <= experienceLevel(0)) {
			titleIndex   = 0;
		} else if (points > experienceLevel(0) && points <= experienceLevel(1)) {
			titleIndex   = 1;
		} else if (points > experienceLevel(1) && points <= experienceLevel(2)) {
			titleIndex   = 2;
		} else if (points > experienceLevel(2) && points <= experienceLevel(3)) {
			titleIndex   = 3;
		} else if (points > experienceLevel(3) && points <= experienceLevel(4)) {
			titleIndex   = 4;
		} else if (points > experienceLevel(4) && points <= experienceLevel(5)) {
			titleIndex   = 5;
		} else if (points > experienceLevel(5) && points <= experienceLevel(6)) {
			titleIndex   = 6;
		} else if (points > experienceLevel(6) && points <= experienceLevel(7)) {
			titleIndex   = 7;
		} else if (points > experienceLevel(7) && points <= experienceLevel(8)) {
			titleIndex   = 8;
		} else if (points > experienceLevel(8) && points <= experienceLevel(10)) {
			titleIndex   = 9;
		} else if (points > experienceLevel(10) && points <= experienceLevel(11)) {
			titleIndex   = 10;
		} else if (points > experienceLevel(11) && points <= experienceLevel(12)) {
			titleIndex   = 11;
		} else if (points > experienceLevel(12) && points <= experienceLevel(13)) {
			titleIndex   = 12;
		} else if (points > experienceLevel(13) && points <= experienceLevel(14)) {
			titleIndex   = 13;
		} else if (points > experienceLevel(14) && points <= experienceLevel(15)) {
			titleIndex   = 14;
		} else if (points > experienceLevel(15) && points <= experienceLevel(16)) {
			titleIndex   = 15;
		} else if (points > experienceLevel(16) && points <= experienceLevel(17)) {
			titleIndex   = 16;
		} else if (points > experienceLevel(17) && points <= experienceLevel(18)) {
			titleIndex   = 17;
		} else if (points > experienceLevel(18) && points <= experienceLevel(19)) {
			titleIndex   = 18;
		} else if (points > experienceLevel(19) && points <= experienceLevel(20)) {
			titleIndex   = 19;
		} else if (points > experienceLevel(20) && points <= experienceLevel(21)) {
			titleIndex   = 20;
		} else if (points > experienceLevel(21) && points <= experienceLevel(22)) {
			titleIndex   = 21;
		} else if (points > experienceLevel(22) && points <= experienceLevel(23)) {
			titleIndex   = 22;
		} else if (points > experienceLevel(23) && points <= experienceLevel(24)) {
			titleIndex   = 23;
		} else if (points > experienceLevel(24) && points <= experienceLevel(25)) {
			titleIndex   = 24;
		} else if (points > experienceLevel(25) && points <= experienceLevel(26)) {
			titleIndex   = 25;
		}
		
		// The user_title array must hold as many entries as the highest index chosen above.
		return titles[titleIndex];
	}

	/**
	 * Matches uppercase letters only, in groups of four; any other character, including Y, Z,
	 * lowercase and digits, gets the red background.
	 */
	public static int getTitleBand(char c) {
		if (c == 'A' || c == 'B' || c == 'C' || c == 'D') {
			return R.drawable.violet_bg;
		} else if (c == 'E' || c == 'F' || c == 'G' || c == 'H') {
			return R.drawable.indigo_bg;
		} else if (c == 'I' || c == 'J' || c == 'K' || c == 'L') {
			return R.drawable.blue_bg;
		} else if (c == 'M' || c == 'N' || c == 'O' || c == 'P') {
			return R.drawable.green_bg;
		} else if (c == 'Q' || c == 'R' || c == 'S' || c == 'T') {
			return R.drawable.yellow_bg;
		} else if (c == 'U' || c == 'V' || c == 'W' || c == 'X') {
			return R.drawable.violet_bg;
		} else {
			return  R.drawable.red_bg;
		}
	}

	/**
	 * Uses the same letter groups as getTitleBand, so a title's band and text color stay paired.
	 */
	public static int getTitleColor(char c) {
		if (c == 'A' || c == 'B' || c == 'C' || c == 'D') {
			return R.color.VIOLET;
		} else if (c == 'E' || c == 'F' || c == 'G' || c == 'H') {
			return R.color.INDIGO;
		} else if (c == 'I' || c == 'J' || c == 'K' || c == 'L') {
			return R.color.BLUE;
		} else if (c == 'M' || c == 'N' || c == 'O' || c == 'P') {
			return R.color.GREEN;
		} else if (c == 'Q' || c == 'R' || c == 'S' || c == 'T') {
			return R.color.YELLOW;
		} else if (c == 'U' || c == 'V' || c == 'W' || c == 'X') {
			return R.color.VIOLET;
		} else {
			return  R.color.RED;
		}
	}

	/**
	 * Cumulative threshold: level(0) = 10, and each next level adds 10 times the previous primary
	 * entry, giving 20, 40, 70, 120 and so on. n above 26 indexes past the array, and a negative n
	 * recurses without end.
	 */
	public static int experienceLevel(int n) {
		if (n == 0) {
			return experienseBase * primary[0];
		}
		return experienceLevel(n - 1) + experienseBase * primary[n - 1];
	}


	@SuppressLint("SimpleDateFormat")
	public static String calculateAgo(String time1) {
		SimpleDateFormat sdf;
		// A dash marks the "yyyy-MM-dd HH:mm:ss" form, read as GMT; otherwise the text must be an
		// RFC-style date that carries its own zone.
		if (time1.contains("-")) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		} else {
			sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");

		}

		String  ago = "";
		if (time1 != null) {
			try {
				Date date1 = sdf.parse(time1);
				Date date2 = new Date();
				long diff = date2.getTime() - date1.getTime();
				// Each unit is the remainder within the next larger one, so only days are
				// unbounded; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, and
				// only "1 day" is used.
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);
				if (diffDays > 0) {
					ago += diffDays + (diffDays > 1 ? " days" : " day");
				} else if (diffHours > 0) {
					ago += diffHours + (diffHours > 1 ? " hours" : " hour");
				} else if (diffMinutes > 0) {
					ago += diffMinutes + (diffMinutes > 1 ? " minutes" : " minute");
				} else if (diffSeconds > 0) {
					ago += diffSeconds + (diffSeconds > 1 ? " seconds" : " second");
				}
				// A zero or future gap leaves every unit at or below zero, so the result is just "
				// ago".
				return ago + " ago";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached only when parsing fails, returning " ago" with no number.
		ago += " ago";
		return ago;
	}



	/**
	 * Maps an action key to its icon drawable; any unlisted key falls back to the speaker icon,
	 * the same one used for "hand_speaker".
	 */
	public static int getUnSelectedImageResource(String e) {

		if (e.equals("smear")) {
			return R.drawable.ink;

		} else if (e.equals("horn")) {
			return R.drawable.horn;

		} else if (e.equals("applause")) {
			return R.drawable.applause;

		}

		else if (e.equals("box")) {
			return R.drawable.boxing;

		} else if (e.equals("broom")) {
			return R.drawable.broom;

		} else if (e.equals("hand_speaker")) {
			return R.drawable.speaker;

		}

		else if (e.equals("fire")) {
			return R.drawable.fire;

		}

		else if (e.equals("gun")) {
			return R.drawable.gun;

		} else if (e.equals("jail")) {
			return R.drawable.jail;

		} else if (e.equals("rose")) {
			return R.drawable.rose;

		}

		else if (e.equals("ambulance")) {
			return R.drawable.siren;

		}

		else if (e.equals("hockey")) {
			return R.drawable.bat;

		} else if (e.equals("nose_clip")) {
			return R.drawable.nose;

		}

		else if (e.equals("oxygen_mask")) {
			return R.drawable.oxygen;

		} else if (e.equals("egg")) {
			return R.drawable.egg;

		}

		else if (e.equals("donkey")) {
			return R.drawable.donky;

		}

		else if (e.equals("dustbin")) {
			return R.drawable.dustbin;

		}

		else if (e.equals("nagada")) {
			return R.drawable.nagada;

		} else if (e.equals("medel")) {
			return R.drawable.madel;

		}

		else if (e.equals("candle")) {
			return R.drawable.candle;

		}

		else if (e.equals("bhangda")) {
			return R.drawable.bhangda;

		} else if (e.equals("road_roller")) {
			return R.drawable.shoval;

		}

		else if (e.equals("water_sapling")) {
			return R.drawable.watering;

		} else if (e.equals("save_water")) {
			return R.drawable.save_water;

		}

		else if (e.equals("lion")) {
			return R.drawable.lion;

		} else {
			return R.drawable.speaker;

		}

	}

	/**
	 * The feed string must split on "<>" into at least six parts (message, name, caption,
	 * description, picture, link); fewer makes the array lookups throw. Part 0 is unused on this
	 * path.
	 */
	public static void share(Activity activity, String feed) {
		String feedMessage[] = feed.split("<>");

		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// Publish the post using the Share Dialog
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setName(feedMessage[1]).setCaption(feedMessage[2])
					.setDescription(feedMessage[3])
					.setPicture(feedMessage[4]).setLink(feedMessage[5])
					.build();

			// The helper is created with no callback and only records the pending dialog call;
			// results still arrive through the activity.
			UiLifecycleHelper uiHelper = new UiLifecycleHelper(activity, null);
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			// Fallback: publish the post using the Feed Dialog
			publishFeedDialog(activity, feedMessage);
		}
	}

	/**
	 * Web feed dialog used when the native share dialog is unavailable; it needs an active session
	 * and reports the outcome with a toast.
	 */
	private static void publishFeedDialog(final Activity mActivity,
			String[] feedMessage) {

		Bundle params = new Bundle();
		params.putString("name", feedMessage[1]);
		params.putString("caption", feedMessage[2]);
		params.putString("description", feedMessage[3]);
		params.putString("link", feedMessage[5]);
		params.putString("picture", feedMessage[4]);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A finished dialog with no post_id means the user closed it, so it is
						// reported as cancelled like an explicit cancel.
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(mActivity, "Posted Successfully", Toast.LENGTH_SHORT).show();
							} else {
								Toast
										.makeText(mActivity.getApplicationContext(),
												"Publish cancelled",
												Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							Toast
									.makeText(mActivity.getApplicationContext(),
											"Publish cancelled",
											Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(mActivity.getApplicationContext(),
											"Error posting story",
											Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();

	}

	/**
	 * Publishes through SimpleFacebook only when already logged in; otherwise it does nothing and
	 * no points are added.
	 */
	public static void shareOnSocialNetwork(Activity activity,
					String feedMessage, SimpleFacebook.OnPublishListener onPublishListener) {

		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance(activity);
		if(MainApplication.mSimpleFacebook.isLogin()){
			MainApplication.mSimpleFacebook.publish(createFeed(feedMessage.split("<>")), onPublishListener);
			// Points are credited as soon as publish is issued, whatever the listener later
			// reports. With photo_share "10", acquired rises by 10 and available by 50; the key
			// must map to an integer string or parseInt throws.
			GlobalVariable.ACQUIRED_PUNCH_POINTS  = GlobalVariable.ACQUIRED_PUNCH_POINTS + Integer.parseInt(GlobalVariable.POINTS_MAP.get("photo_share"));
			GlobalVariable.AVAILABLE_PUNCH_POINTS = GlobalVariable.AVAILABLE_PUNCH_POINTS + Integer.parseInt(GlobalVariable.POINTS_MAP.get("photo_share")) * 5;
		}
	}

	/**
	 * Uses all six "<>" fields, including part 0 as the post message, which the dialog paths
	 * ignore.
	 */
	private static Feed createFeed(String[] feedMessage) {
		return new Feed.Builder()
				.setMessage(feedMessage[0])
				.setName(feedMessage[1])
				.setCaption(feedMessage[2])
				.setDescription(feedMessage[3])
				.setPicture(feedMessage[4])
				.setLink(feedMessage[5]).build();

	}

	/**
	 * True only when a SimpleFacebook instance exists, its session is logged in, and a user name
	 * is present that is neither empty nor the literal text "null".
	 */
	public static boolean isLoggedIn() {
		MainApplication.mSimpleFacebook = SimpleFacebook.getInstance();
		if (MainApplication.mSimpleFacebook == null) return false;
		Log.e("Facebook", "alex loggin:" +MainApplication.mSimpleFacebook.isLogin());
		if(MainApplication.mSimpleFacebook.isLogin() && GlobalVariable.userName != null && GlobalVariable.userName.length() >=1 && !GlobalVariable.userName.equals("null") ){
			return true;
		}

		return false;

	}

	/**
	 * Copies saved user fields into GlobalVariable; id and group default to "-1" and the rest to
	 * null or false when never saved.
	 */
	public static void loadDataFromSharedPreference(Activity act) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(act);
		GlobalVariable.PUNCH_USER_ID = prefs.getString("PUNCH_USERID", "-1");
		GlobalVariable.PUNCH_USER_GROUP = prefs.getString("PUNCH_USERGROUP",
				"-1");
		GlobalVariable.userName = prefs.getString("PUNCH_USERNAME", null);
		GlobalVariable.userCity = prefs.getString("PUNCH_USERCITY", null);
		GlobalVariable.PUNCH_TITLE = prefs.getString("PUNCH_USERTITLE", null);
		GlobalVariable.IS_PREFERENCE_SAVED = prefs.getBoolean("PUNCH_ISPREFSAVED", false);
		GlobalVariable.PUNCH_USER_BASE_URL = prefs.getString("PUNCH_USER_BASE_URL", null);
		GlobalVariable.PUNCH_POST_BASE_URL = prefs.getString("PUNCH_POST_BASE_URL", null);
	}

	
	

	

	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static boolean pendingPublishReauthorization = false;

	

	/**
	 * The "Retry" button only dismisses the dialog; it re-runs nothing.
	 */
	public static void showNetworkInfoDialog(Activity act, String networkInfo) {
		new AlertDialog.Builder(act).setTitle("iPunch")
				.setMessage(networkInfo + "").setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						}).show();
	}
	
	// ========================= Social Network Profile ==================
	
	public static void profileCompelted(SocialLoginCallback callback, Activity act,
			Profile profile) {

		// Fills the user id first, because createSaveJsonString reads both it and the auth token
		// set just below; swapping these steps would put stale values in the JSON.
		GlobalVariable.userId = profile.getId();
		String name = "";
		String email = "";
		String image = "";
		String city = "";

		// The middle name is included only when non-null; e.g. "Ann", null, "Lee" gives "Ann Lee".
		name = profile.getFirstName()
				+ (profile.getMiddleName() != null ? " " + profile.getMiddleName() : "") + " "+profile.getLastName();

		email = profile.getEmail();

		// Builds a Graph API profile-picture URL sized 120 x 120 from the profile id.
		image = "https://graph.facebook.com/" + profile.getId()
				+ "/picture?width=120&height=120";

		String currentCity = profile.getLocation();
		city = (currentCity != null && !currentCity.equals("null")) ? currentCity : "";

		GlobalVariable.network = "FB";
		GlobalVariable.SOCIAL_AUTH_TOKEN = MainApplication.mSimpleFacebook.getAccessToken();
		String socialNetwork = createSaveJsonString("facebook");

		// A missing email, including the literal text "null", is sent as an empty string.
		if (email == null || email.length() < 1 || email.equals("null")) {
			email = "";
		}
		if (city != null && city.length() >= 1 && !city.equals("null")) {
			// A location that arrives as a JSON object keeps only its "name", e.g.
			// {"id":"1","name":"Pune"} becomes "Pune"; if parsing fails the raw text is kept.
			if (city.contains("{")) {
				try {
					city = new JSONObject(city).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			city = "";
		}
		// Hands the cleaned values and the network JSON to the login popup, which reports back
		// through the callback.
		MyLoginPopup.login(callback, act, "facebook", name, email, image, city, socialNetwork);

		Log.e("FACEBOOK",
				"auth token present: " + (GlobalVariable.SOCIAL_AUTH_TOKEN != null));

	}

	

	/**
	 * Builds the JSON by string concatenation from the current globals, e.g.
	 * {"network_name":"facebook","network_id":"42","auth_token": "abc"}, with a leading space;
	 * values are inserted unescaped.
	 */
	private static String createSaveJsonString(String networkName) {
		String networkString = " {\"network_name\":\"" + networkName + "\","
				+ "\"network_id\":\"" + GlobalVariable.userId + "\","
				+ "\"auth_token\": \"" + GlobalVariable.SOCIAL_AUTH_TOKEN + "\"}";
		return networkString;
	}
	
	/**
	 * Reads the same keys and defaults as loadDataFromSharedPreference; this is the one
	 * onBackPressFromNotification calls.
	 */
	public static void loadDatafromSharedPreference(Activity mActivity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		GlobalVariable.PUNCH_USER_ID = prefs.getString("PUNCH_USERID", "-1");
		GlobalVariable.PUNCH_USER_GROUP = prefs.getString("PUNCH_USERGROUP", "-1");
		GlobalVariable.userName = prefs.getString("PUNCH_USERNAME", null);
		GlobalVariable.userCity = prefs.getString("PUNCH_USERCITY", null);
		GlobalVariable.PUNCH_TITLE = prefs.getString("PUNCH_USERTITLE", null);
		GlobalVariable.IS_PREFERENCE_SAVED = prefs.getBoolean("PUNCH_ISPREFSAVED", false);
		GlobalVariable.PUNCH_USER_BASE_URL = prefs.getString("PUNCH_USER_BASE_URL", null);
		GlobalVariable.PUNCH_POST_BASE_URL = prefs.getString("PUNCH_POST_BASE_URL", null);
	}
	
	public static void onBackPressFromNotification(Activity mActivity) {
		System.out.println("alex onBackPressFromNotification");
				// Reloads preferences first so the id and group put into the extras are the saved
				// ones, not whatever the notification screen left in the globals.
				loadDatafromSharedPreference(mActivity);
				Intent intentMainModule = new Intent(mActivity,
						FirstMainPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "user");
				bundle.putString("id", GlobalVariable.PUNCH_USER_ID);
				bundle.putString("group", GlobalVariable.PUNCH_USER_GROUP);
				bundle.putString("name", "MY WORLD");
				intentMainModule.putExtras(bundle);
				intentMainModule
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intentMainModule);
	}

}
