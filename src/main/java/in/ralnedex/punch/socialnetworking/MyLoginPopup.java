/*
 * Handles social-network sign-in. A dialog's button hands off to a Facebook callback, and the
 * static login method posts the user's identity and profile to the "user/networks" endpoint
 * through Volley. On success the details are copied into GlobalVariable and saved to default
 * shared preferences, and then the SocialLoginCallback is told to finish; failures are only
 * logged. The id and group it sends must already be in GlobalVariable.
 */
package in.ralnedex.punch.socialnetworking;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.interfaces.FacebookCallback;
import in.ralnedex.punch.interfaces.SocialLoginCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.LoginParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyLoginPopup {

	Activity context;
	private SocialLoginCallback callback;
	private FacebookCallback facebookCallback;

	public MyLoginPopup(Activity ctx, SocialLoginCallback callback,
			FacebookCallback facebookCallback) {
		this.context = ctx;

		this.callback = callback;
		this.facebookCallback = facebookCallback;
	}

	/**
	 * Holds LoginParser's result for the last successful response; it is shared by all instances
	 * and stays empty until a response arrives.
	 */
	static public String message="";



	public static void login(final SocialLoginCallback callback,
			final Activity activity, String networkName,
			final String name, final String email, final String image,
			final String city, String socialNetwork) {

		// Passing a non-null JSON body to this JsonObjectRequest constructor makes Volley send a
		// POST.
		String URL = GlobalVariable.PUNCH_POST_BASE_URL + "user/networks";
		Log.e("PUNCH_URL", URL);

		Log.e("PUNCH_JSON", socialNetwork);
		Log.e("PUNCH_JSON", "" + GlobalVariable.PUNCH_USER_ID);
		Log.e("PUNCH_JSON", "" + GlobalVariable.PUNCH_USER_GROUP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("social_network", socialNetwork);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);
		params.put("name", name);
		params.put("email", email);
		params.put("image_url", image);
		params.put("city", city);
		JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Globals are set before saving so the stored name and city are the new ones, and
				// finishLogin runs last so the callback sees the saved state.
				message = new LoginParser().parseJSONRespone(response);
				Log.d("PUNCH_LOGIN", "" + response);

				GlobalVariable.userName = name;
				GlobalVariable.userEmail = email;
				GlobalVariable.userImageUrl = image;
				GlobalVariable.PUNCH_USER_IMAGE = GlobalVariable.userImageUrl;
				GlobalVariable.userCity = city;
				saveDetailInSharedPreference(activity);
				
				
			
				callback.finishLogin();
			}
		}, new Response.ErrorListener() {
			// The error path only logs, and the callback is never called.
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				Log.e("Error: ",
						String.valueOf(error.getMessage()));
			}
		}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(activity));
				return headers;
			}
		};


		// The request is queued only when the name and the stored user id are both non-empty.
		// Otherwise userName is cleared, a failure toast is shown and no callback fires.
		if (name != null && name.length() > 0
				&& GlobalVariable.PUNCH_USER_ID != null
				&& GlobalVariable.PUNCH_USER_ID.length() > 0) {
			RequestManager.getRequestQueue().add(req);
		} else {
			GlobalVariable.userName = null;
			Toast.makeText(activity, "Login failed. Try Again!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * commit writes synchronously, so the values are stored before this returns.
	 */
	public static void saveDetailInSharedPreference(Activity activity) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("PUNCH_USERID", GlobalVariable.PUNCH_USER_ID);
		ed.putString("PUNCH_USERGROUP", GlobalVariable.PUNCH_USER_GROUP);
		ed.putString("PUNCH_USERNAME", GlobalVariable.userName);
		ed.putString("PUNCH_USERCITY", GlobalVariable.userCity);
		ed.putString("PUNCH_USERTITLE", GlobalVariable.PUNCH_TITLE);
		ed.commit();
	}

	public void showPopUp() {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.login_popup);

		Button loginButton = (Button) dialog.findViewById(R.id.fb_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is hidden before control passes to the Facebook login flow.
				dialog.hide();
				facebookCallback.facebookLogin();
			}
		});
		dialog.show();
	}
}
