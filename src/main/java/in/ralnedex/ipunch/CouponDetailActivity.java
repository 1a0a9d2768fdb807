/*
 * Shows one reward and lets the user redeem it. onCreate reads id, group, action and an optional
 * code from the launching intent, builds the views, then calls loadData, which fetches the
 * reward's details with a Volley GET that carries the id and group as headers. The response
 * handler puts the description into a WebView, sets the rules text and picks one of two modes:
 * with a code it shows the voucher code and certificate image, otherwise the title and a redeem
 * button. A redeem tap calls redeemCoupon, which posts a user activity and on success closes the
 * screen with RESULT_OK. Both the tap handler and redeemCoupon's error handler write the shared
 * point balance in GlobalVariable.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import in.ralnedex.punch.entity.CouponDetailEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyRewardParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.AnimatedCounterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends Activity {
	protected AQuery aQuery;
	private int deviceWidth;
	/**
	 * Target pixel width handed to AQuery when the coupon image loads.
	 */
	private int intendedWidth;
	protected String TAG = "COUPON_DETAIL";
	private AnimatedCounterView counter;
	private ImageView couponImage;
	WebView couponDescription;
	Button couponRedeem;
	TextView couponTnC, couponName, couponCode;
	private RelativeLayout counterLayout;
	private RequestQueue requestQueue;
	private EasyTracker easyTracker = null;

	/**
	 * Filled from intent extras in onCreate: id and group become headers of the detail request,
	 * and action becomes action_type in the redeem body.
	 */
	private String id = "";
	private String group = "";
	private String action = "";
	View menu;
	protected CouponDetailEntity rewardDetail;
	private ProgressDialog progressDialog;
	/**
	 * Not empty when the screen was opened for a voucher the user already holds. The response
	 * handler uses it to choose the mode.
	 */
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		// The extras bundle is used without a null check. getString without a default gives null
		// for missing id, group or action, while code falls back to "".
		Bundle b = getIntent().getExtras();

		id = b.getString("id");
		group = b.getString("group");
		action = b.getString("action");
		code = b.getString("code", "");

		// RequestManager.init, called in MainApplication.onCreate, must have run before this queue
		// is taken.
		requestQueue = RequestManager.getRequestQueue();

		easyTracker = EasyTracker.getInstance(this);
		// Paired with activityStop in onStop.
		easyTracker.activityStart(this);

		progressDialog = new ProgressDialog(CouponDetailActivity.this);
		couponImage = (ImageView) findViewById(R.id.coupon_detail_image);
		// ////TnC
		couponTnC = (TextView) findViewById(R.id.coupon_tnc);
		couponTnC.setTypeface(MainApplication.tfNormal);

		// //couponName
		couponName = (TextView) findViewById(R.id.coupon_detail_title);
		couponName.setTypeface(MainApplication.tfNormal);
		couponDescription = (WebView) findViewById(R.id.coupon_detail_description);
		couponRedeem = (Button) findViewById(R.id.coupon_detail_redeem);
		menu = findViewById(R.id.detailpost_slider);
		// The slider acts as a back control. overridePendingTransition follows finish so the
		// slide-out animation applies to this exit.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.slide_out);
			}
		});
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceWidth = displaymetrics.widthPixels;
		// On a 1080-pixel-wide screen this is 540 minus the pixel size of 12 dp, roughly half the
		// screen for the image.
		intendedWidth = (deviceWidth / 2) - GlobalMethod.dpToPx(12);
		aQuery = new AQuery(this);
		counterLayout = (RelativeLayout) findViewById(R.id.rewards_points);
		counter = new AnimatedCounterView(this);
		counterLayout.addView(counter);

		// Called last so every view field is assigned before the response callback, delivered
		// later on the main thread, touches them.
		loadData();
	}

	private void loadData() {

		String url = GlobalVariable.PUNCH_POST_BASE_URL + "reward/details";

		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						rewardDetail = new MyRewardParser()
								.parseDeatailJSONRespone(response);

						// ///Start HTML
						String pish = "<html>"
								+ "<head>"

								+ "<style type=\"text/css\">"
								+ "@font-face {"
								+ "font-family: MyFont;"
								+ "src: url(\"file:///android_asset/fonts"
								+ "/champ_bold.ttf\")"
								+ "}body {"
								+ "font-family: MyFont;"
								+ "font-size: medium;"
								+ "color: #686868;"
								+ "text-align: justify;"
								+ "}"
								+ "</style></head>"
								+ "<body>";

						String pas = "</body></html>";

						// The description is inserted as raw HTML between the opening and closing
						// markup, so its tags render inside a body styled with the bundled font.
						String myHtmlString = pish
								+ rewardDetail.getDescription() + pas;

						couponDescription.loadDataWithBaseURL("",
								myHtmlString, "text/html", "UTF-8", "");
						// The rules arrive as HTML and are converted to styled text for the
						// TextView.
						couponTnC.setText(Html.fromHtml(rewardDetail.getRules()));

						String imageUrl = "";
						// With a code such as "AB12", the title reads e-Voucher Code and the
						// button shows AB12. That button gets no click listener, so tapping it
						// does nothing.
						if (code.length() > 0 && !code.equals("")) {
							couponName.setText("e-Voucher Code");
							couponRedeem.setText(code);
							imageUrl = rewardDetail.getCertificateImage();
						} else {
							couponName.setText(rewardDetail.getTitle());
							couponRedeem.setText("Redeem "
									+ rewardDetail.getRequiredPoints()
									+ " Points");
							imageUrl = rewardDetail.getImage();

							couponRedeem
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// getRequiredPoints must hold a decimal integer.
											// Integer.parseInt throws NumberFormatException
											// otherwise, and the error handler in redeemCoupon
											// parses it the same way.
											int requiredPoints = Integer
													.parseInt(rewardDetail
															.getRequiredPoints());

											// The shared point balance is lowered here, before the
											// redeem request is sent, and restored if that request
											// fails; the button takes no tap until the answer.
											if (GlobalVariable.AVAILABLE_PUNCH_POINTS >= requiredPoints) {
												v.setEnabled(false);
												GlobalVariable.AVAILABLE_PUNCH_POINTS = GlobalVariable.AVAILABLE_PUNCH_POINTS
														- requiredPoints;
												redeemCoupon(rewardDetail
														.getId(), rewardDetail
														.getGroup());
												// The analytics event is sent once the request is
												// queued, before the server answers, so a failed
												// redeem is still counted.
												easyTracker
														.send(MapBuilder
																.createEvent(
																		"CouponDetailActivity",
																		"Coupon Redeemed",
																		"Redeem "
																				+ "",
																		null)
																.build());
											} else {
												Toast.makeText(
														CouponDetailActivity.this,
														"Sorry you need more points to redeem",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						}
						// The image is loaded with memory cache off and file cache on, scaled to
						// intendedWidth, with the loading drawable shown until it arrives.
						// Float.MAX_VALUE is AQuery's ratio value for keeping the image's own
						// aspect ratio.
						aQuery.id(couponImage).image(imageUrl, false, true,
								intendedWidth, R.drawable.loading, null, 0,
								Float.MAX_VALUE);
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						Log.v(TAG, error.getMessage() + "NO NETWORK");
						progressDialog.dismiss();
						createNetworkAlert();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are built each time Volley asks for them. They identify the reward by id
				// and group and add the app version code.
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", id);
				header.put("group", group);
				header.put("app_version", GlobalMethod
						.getAppVersionCode(CouponDetailActivity.this));
				return header;
			}
		};
		requestQueue.add(sr);
	}

	protected void redeemCoupon(String postId, String postGroup) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/activity";
		Log.e("PUNCH_URL", url);

		HashMap<String, String> params = new HashMap<String, String>();

		// Builds the body by concatenation. For example, postId 7, group 2 and action redeem give
		// {"post_details": {"id": "7","group": "2"},"action_details": {"action_type":
		// "redeem","details": "","latitude": "","longitude": ""} }.
		String jsonString = "{" + "\"post_details\": " + "{" + "\"id\": \""
				+ postId + "\"," + "\"group\": \"" + postGroup + "\"},"
				+ "\"action_details\": " + "{\"action_type\": \"" + action
				+ "\"," + "\"details\": \"\","
				+ "\"latitude\": \"\","
				+ "\"longitude\": \"\"} " + "}";

		Log.e("PUNCH_URL_PARAM", jsonString);

		// The activity JSON goes in as a string value rather than a nested object, next to the
		// user's id and group.
		params.put("activity", jsonString);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);

		// Because a non-null JSON body is given without a method, Volley sends this request as a
		// POST.
		JsonObjectRequest req = new JsonObjectRequest(url,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("PUNCH_RESPONSE", "" + response);
							// toString(4) can throw JSONException. If it does, the toast, result
							// and finish are skipped and only the stack trace is printed.
							VolleyLog.v("Response_COUPON_REDEEM:%n %s",
									response.toString(4));
							Toast.makeText(CouponDetailActivity.this,
									"Coupon Claimed Successfully",
									Toast.LENGTH_SHORT).show();
							// Reports RESULT_OK to a caller that started this screen for a result.
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(R.anim.nothing,
									R.anim.slide_out);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						// Gives back the points taken in the click handler and re-enables the
						// button, so the user can tap again.
						GlobalVariable.AVAILABLE_PUNCH_POINTS += Integer
								.parseInt(rewardDetail.getRequiredPoints());
						couponRedeem.setEnabled(true);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Only the app version goes in a header here. The user's id and group travel in
				// the body.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app_version", GlobalMethod
						.getAppVersionCode(CouponDetailActivity.this));
				return headers;
			}
		};

		requestQueue.add(req);
	}

	protected void createNetworkAlert() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
