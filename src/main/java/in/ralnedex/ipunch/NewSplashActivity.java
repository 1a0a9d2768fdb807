/*
 * Startup is a chain of three steps, each started from the success callback of the one before.
 * Stored preferences and the device ID load synchronously; a GET for the system config then fills
 * and saves the user and post base URLs; a GET on the post base URL then registers the device, and
 * only then is the next screen chosen and the splash finished. The systemEntity field carries the
 * config from the first response to openFirstScreen. A failed request shows a retry dialog instead
 * of moving on, because the chain only advances from onResponse.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.PuncBaseUrls;
import in.ralnedex.punch.parser.UserDeviceParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Launcher. Loads the stored user, fetches the base URLs ("system") and registers the device
 * ("user"), then opens the terms page on first use or the user's MY WORLD timeline.
 */
public class NewSplashActivity extends Activity {

	/**
	 * Taken from RequestManager; both requests of the chain go on this queue.
	 */
	private RequestQueue requestQueue;
	/**
	 * Set in the base-URL response and read in openFirstScreen. It is null until that response
	 * arrives.
	 */
	private SystemEntity systemEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		requestQueue = RequestManager.getRequestQueue();
		// Runs before any request is queued, so what it loads into GlobalVariable is in place
		// before any callback reads it.
		GlobalMethod.loadDataFromSharedPreference(this);
		// Set before the chain starts because the device request sends it as its network_id
		// header.
		GlobalVariable.PUNCH_DEVICE_ID = GlobalMethod.getDeviceID(this);
		loadBaseUrls();
	}

	/**
	 * The points config comes with the base URLs, and the device parser needs it, so the device is
	 * registered only after this answers.
	 */
	private void loadBaseUrls() {
		String url = GlobalUrls.URL_BASE + GlobalUrls.GET_URL_BASE;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", response + "");
						// The post base URL copied below is what loadDeviceDetail, and later
						// requests such as the rewards list, build their URLs on.
						systemEntity = new PuncBaseUrls().parseJSONRespone(response);
						GlobalVariable.PUNCH_USER_BASE_URL = systemEntity
								.getUserBaseUrl();
						GlobalVariable.PUNCH_POST_BASE_URL = systemEntity
								.getPostBaseUrl();
						SharedPreferences.Editor ed = PreferenceManager
								.getDefaultSharedPreferences(NewSplashActivity.this).edit();
						ed.putString("PUNCH_USER_BASE_URL",
								GlobalVariable.PUNCH_USER_BASE_URL);
						ed.putString("PUNCH_POST_BASE_URL",
								GlobalVariable.PUNCH_POST_BASE_URL);
						// commit() writes synchronously, so both URLs are saved before the device
						// request is queued.
						ed.commit();
						// Chained here rather than in onCreate so it runs only once
						// PUNCH_POST_BASE_URL has a value.
						loadDeviceDetail();
					}
				}, null) {
			// Volley calls this when it sends the request, so the version code is read at send
			// time.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(NewSplashActivity.this));
				return headers;
			}

			// The error listener passed to the constructor is null; failures are handled by
			// overriding deliverError instead.
			@Override
			public void deliverError(VolleyError error) {
				Log.e("PUNCH", "no network " + error);
				// Here "this" is the failed request, not the activity, so the dialog is given the
				// request itself.
				GlobalMethod.showRetryDialog(NewSplashActivity.this, this, null);
			}
		};
		requestQueue.add(sr);
	}

	private void loadDeviceDetail() {
		// Built on the post base URL that the base-URL response just stored.
		String url = GlobalVariable.PUNCH_POST_BASE_URL + GlobalUrls.USER;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE_DEVICE", response + "");
						new UserDeviceParser().parseJSONRespone(
								NewSplashActivity.this, response);
						// Called only after the parser has run on the reply, so the screen choice
						// sees what it stored.
						openFirstScreen();
					}
				}, null) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The device is looked up by network name "device" and the ID set in onCreate,
				// with addflag sent as "true".
				headers.put("searchtype", "network");
				headers.put("network_name", "device");
				headers.put("network_id", GlobalVariable.PUNCH_DEVICE_ID);
				headers.put("addflag", "true");
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(NewSplashActivity.this));
				return headers;
			}

			@Override
			public void deliverError(VolleyError error) {
				Log.e("PUNCH", "no network " + error);
				GlobalMethod.showRetryDialog(NewSplashActivity.this, this, null);
			}
		};
		requestQueue.add(sr);
	}

	/**
	 * Preferences not yet saved means first use: the terms page leads to the first-time flow.
	 */
	private void openFirstScreen() {
		Intent intent;
		Bundle bundle = new Bundle();
		if (!GlobalVariable.IS_PREFERENCE_SAVED) {
			intent = new Intent(this, LicenseActivity.class);
			// systemEntity is set here, because this method is reached only from the device
			// response, and that request is made only after the base-URL response filled the
			// field.
			bundle.putString("license", systemEntity.getTermsCondition());
			bundle.putString("url", systemEntity.getTcUrl());
		} else {
			// A returning user goes to their own timeline: searchtype "user" with the stored id
			// and group.
			intent = new Intent(this, FirstMainPageActivity.class);
			bundle.putString("searchtype", "user");
			bundle.putString("id", GlobalVariable.PUNCH_USER_ID);
			bundle.putString("group", GlobalVariable.PUNCH_USER_GROUP);
			bundle.putString("name", "MY WORLD");
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Finished so that going back from the next screen does not return to the splash.
		finish();
	}
}
