/*
 * Shows a user profile, either the signed-in user's own profile or another user's, picking the
 * layout by comparing the requested id with the global signed-in id. onCreate and onNewIntent read
 * the intent extras and then call populateUI, which binds views and starts loading. When the
 * global user base URL is still null, loadBaseUrlsOnly fetches and saves the base URLs first and
 * then chains into loadProfileData. The profile response fills the header, the follow button, the
 * punch count and the shared ListView, which switches between following and follower adapters.
 * followUser and unfollowUser post to the post base URL, and the FollowingCallback keeps row types
 * in both lists in step when an adapter row follows or unfollows.
 */
package in.ralnedex.ipunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.androidquery.callback.ImageOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import in.ralnedex.punch.adapter.FollowingAdapter;
import in.ralnedex.punch.entity.FollowingEntity;
import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.entity.UserProfileEntity;
import in.ralnedex.punch.interfaces.FollowingCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.PuncBaseUrls;
import in.ralnedex.punch.parser.UserProfileParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both modes, and the intent extras "notification", "id" and "group" decide
 * which profile is loaded and how back navigation behaves.
 */
public class OtherUserProfileActivity extends Activity {

	private View progress;
	private ListView list;
	/**
	 * userFollowing and userFollower hold the counts, and followingText and followerText are their
	 * labels, recolored together when the tab changes.
	 */
	private TextView userName, userCity, userFollowing, userFollower,
			followingText, followerText;
	private ImageView userImage, setting;
	private Button userPunch, follow;
	/**
	 * followerB and followingB act as the two tabs over the single ListView.
	 */
	private View userTitle, menu, followerB, followingB;
	private TextView userTitleChar, userTitleWord;
	private TextView expPoints, rewardPoints;
	private ImageView userTitleLable;
	private AQuery aQuery;
	private RequestQueue requestQueue = null;
	/**
	 * TAG also works as the mode flag: loadProfileData and getHeaders test it against "MY
	 * PROFILE", and populateUI reassigns it on every rebuild.
	 */
	private String TAG = "OTHER USER PROFILE";
	/**
	 * following is set from each profile response before the following tab is drawn. followers is
	 * assigned only when the follower tab is clicked, so until then it stays null or keeps the
	 * previous profile's list.
	 */
	private List<FollowingEntity> following;
	private FollowingAdapter followingAdapter, followerAdapter;
	/**
	 * Highlight and dim colors for the active and inactive tab, resolved in populateUI.
	 */
	private int red, gray;
	private List<FollowingEntity> followers;
	/**
	 * isMyProfile is passed to each FollowingAdapter. fromNotification changes what the back key
	 * does.
	 */
	private boolean isMyProfile, fromNotification;
	/**
	 * When the extras lack "id" or "group", these fall back to the signed-in user's values, which
	 * selects the own-profile layout.
	 */
	private String profileId, profileGroup;
	private EasyTracker easyTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aQuery = new AQuery(this);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);

		// The launching intent must carry an extras bundle, because getExtras() returns null when
		// there are none.
		fromNotification = getIntent().getExtras().getBoolean("notification",
				false);
		if (fromNotification) {
			// The defaults read just below come from GlobalVariable. When the screen opens from a
			// notification, those globals are reloaded from shared preferences first.
			GlobalMethod.loadDatafromSharedPreference(this);
		}

		profileId = getIntent().getExtras().getString("id",
				GlobalVariable.PUNCH_USER_ID);
		profileGroup = getIntent().getExtras().getString("group",
				GlobalVariable.PUNCH_USER_GROUP);

		// Runs last, after profileId, profileGroup and fromNotification are set, because
		// populateUI and the request headers read them.
		populateUI();

	}

	/**
	 * Called from onCreate and onNewIntent. Each call re-inflates a layout and rebinds every
	 * shared view, so references from the previous layout are replaced.
	 */
	public void populateUI() {
		// Only the id is compared here. loadReactionList, by contrast, compares both the id and
		// the group.
		if (profileId.equals(GlobalVariable.PUNCH_USER_ID)) {
			TAG = "MY PROFILE";
			isMyProfile = true;
			// The own-profile layout carries settings and the two points fields. The other-user
			// layout carries the follow button instead.
			setContentView(R.layout.fragment_my_profile);
			setting = (ImageView) findViewById(R.id.settings);
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OtherUserProfileActivity.this,
							UserPreferencesActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.nothing);
				}
			});
			expPoints = (TextView) findViewById(R.id.myprofile_user_experience);
			rewardPoints = (TextView) findViewById(R.id.myprofile_user_reward);

		} else {
			TAG = "OTHER USER PROFILE";
			isMyProfile = false;
			setContentView(R.layout.activity_other_user_profile);
			follow = (Button) findViewById(R.id.user_follow);

		}

		requestQueue = RequestManager.getRequestQueue();

		// These ids are looked up after either layout, so both layouts must define them.
		userImage = (ImageView) findViewById(R.id.myprofile_user_image);
		userName = (TextView) findViewById(R.id.myprofile_user_name);

		userTitle = (View) findViewById(R.id.myprofile_user_title);
		userTitleChar = (TextView) findViewById(R.id.myprofile_user_title_char);
		userTitleWord = (TextView) findViewById(R.id.myprofile_user_title_word);
		userTitleLable = (ImageView) findViewById(R.id.myprofile_user_title_label);
		userCity = (TextView) findViewById(R.id.myprofile_user_city);

		userPunch = (Button) findViewById(R.id.myprofile_user_punchs);
		userFollowing = (TextView) findViewById(R.id.my_profile_following_count);
		userFollower = (TextView) findViewById(R.id.my_profile_follower_count);

		list = (ListView) findViewById(R.id.my_profile_tab_list);
		followingText = (TextView) findViewById(R.id.my_profile_following_text);
		followerText = (TextView) findViewById(R.id.my_profile_follower_text);
		followerB = (View) findViewById(R.id.follower);
		followingB = (View) findViewById(R.id.following);

		progress = (View) findViewById(R.id.progress);
		menu = (View) findViewById(R.id.detailpost_slider);

		// The slider view acts as a back control, closing with the same slide-out animation as the
		// back key.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.slide_out);
			}
		});

		red = getResources().getColor(R.color.BACKGROUND);
		gray = getResources().getColor(R.color.profile_gray);
		// The spinner stays up until the profile request succeeds or fails. If the base-URL fetch
		// fails, the retry dialog appears while it is still visible.
		progress.setVisibility(View.VISIBLE);

		// A null base URL means it has not been fetched yet. loadBaseUrlsOnly fetches it and then
		// calls loadProfileData itself on success.
		if (GlobalVariable.PUNCH_USER_BASE_URL != null) {
			loadProfileData();
		} else
			loadBaseUrlsOnly();

	}

	/**
	 * Issues a GET with no body. The target profile and the viewer are sent as headers, and the
	 * response drives every data-bound view on the screen.
	 */
	private void loadProfileData() {

		String url;
		// The endpoint depends on the mode flag. Both endpoints use the user base URL, while
		// follow and unfollow use the post base URL.
		if (TAG.equals("MY PROFILE"))
			url = GlobalVariable.PUNCH_USER_BASE_URL + "user/getMyProfile";
		else
			url = GlobalVariable.PUNCH_USER_BASE_URL + "user/getUserProfile";

		Log.e("PROFILE_API", url + profileId + profileGroup);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						final UserProfileEntity user = new UserProfileParser()
								.parseResponse(response);

						progress.setVisibility(View.GONE);
						userPunch.setVisibility(View.VISIBLE);
						userTitle.setVisibility(View.VISIBLE);

						// The name is upper-cased for display. A null name leaves the layout's
						// default text.
						if (user.getName() != null)
							userName.setText(user.getName().toUpperCase());

						// The first character of the title feeds both the one-letter badge and
						// GlobalMethod.getTitleBand. For example, the title "Rookie" shows "R" and
						// passes 'R'. An empty or null title leaves all three views untouched.
						if (user.getTitle() != null
								&& user.getTitle().length() > 0) {

							userTitleChar.setText(String.valueOf(user
									.getTitle().charAt(0)));
							userTitleWord.setText(user.getTitle());
							userTitleLable.setBackgroundResource(GlobalMethod
									.getTitleBand(user.getTitle().charAt(0)));
						}

						// The server can send the literal text "null" for a missing city, so that
						// value is filtered out along with a real null.
						if (user.getCity() != null
								&& !user.getCity().equals("null"))
							userCity.setText(user.getCity());

						// On the own profile, a usable global userCity replaces the server city,
						// upper-cased.
						if (TAG.equals("MY PROFILE")) {
							if (GlobalVariable.userCity != null
									&& !GlobalVariable.userCity.equals("null"))
								userCity.setText(
										GlobalVariable.userCity.toUpperCase());
							// Both points strings must be plain integers for parseInt. The values
							// are stored in the globals and also shown in the two points fields.
							GlobalVariable.ACQUIRED_PUNCH_POINTS = Integer
									.parseInt(user.getPointsAcquired());
							GlobalVariable.AVAILABLE_PUNCH_POINTS = Integer
									.parseInt(user.getPointsAvailable());
							expPoints
									.setText(String
											.valueOf(GlobalVariable.ACQUIRED_PUNCH_POINTS));
							rewardPoints
									.setText(String
											.valueOf(GlobalVariable.AVAILABLE_PUNCH_POINTS));
						} else {

							follow.setVisibility(View.VISIBLE);
							if (user.isFollowing())
								follow.setText("UNFOLLOW");
							else
								follow.setText("FOLLOW");

							// The toggle is optimistic: the label and user.isFollowing() flip at
							// once, before the server answers. The request's error listener only
							// logs, so the button is not reverted on failure.
							follow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Without a login, the click only shows a toast and the follow
									// state stays unchanged.
									if (GlobalMethod.isLoggedIn()) {
										if (user.isFollowing()) {
											follow.setText("FOLLOW");
											unfollowUser(user.getId(),
													user.getGroup());
											user.setFollowing(false);
											easyTracker.send(MapBuilder
													.createEvent("profile_ui",
															"UnFollowUser",
															"unfollow", null)
													.build());
										} else {
											follow.setText("UNFOLLOW");
											followUser(user.getId(),
													user.getGroup());
											user.setFollowing(true);
											easyTracker.send(MapBuilder
													.createEvent("profile_ui",
															"FollowUser",
															"follow", null)
													.build());
										}
									} else {
										Toast.makeText(
												OtherUserProfileActivity.this,
												"Sync Your Proile To Complete This Action",
												Toast.LENGTH_SHORT).show();

									}
								}
							});

						}

						// AQuery rounds the loaded image corners using this round value.
						ImageOptions options = new ImageOptions();
						options.round = 100;
						aQuery.id(userImage).image(user.getImage(), options);

						// The count is the size of the posts list. For example, 3 posts show "3
						// PUNCHES".
						userPunch
								.setText(String.valueOf(user.getPosts().size())
										+ " PUNCHES");

						userPunch.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the timeline for this profile's id and group.
								loadReactionList(user.getId(), user.getGroup());
								easyTracker
										.send(MapBuilder
												.createEvent("profile_ui",
														"UserPunches_clicked",
														"Punches", null)
												.build());
							}
						});
						// The follower count is set here from the response, while the following
						// count is set inside loadFollowingList.
						userFollower.setText(String.valueOf(user.getFollowers()
								.size()));

						// The field must be assigned before loadFollowingList, which reads it. The
						// following tab is therefore the one shown by default.
						OtherUserProfileActivity.this.following = user
								.getFollowing();
						loadFollowingList();
						followingB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadFollowingList();
							}
						});
						followerB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The follower list is taken from the captured user object on each
								// click, so it always reflects the response this listener was
								// created with.
								OtherUserProfileActivity.this.followers = user
										.getFollowers();
								loadFollowerList();
							}
						});

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// On failure only the spinner is hidden, and the views keep their layout
						// defaults.
						Log.v("OTHER_USER_PROFILE",
								error.getMessage() + "NO NETWORK");
						progress.setVisibility(View.GONE);

					}
				}) {
			// id and group select the profile to load. For another user's profile, the signed-in
			// user's id and group are added as from_id and from_group.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", profileId);
				header.put("group", profileGroup);
				if (!TAG.equals("MY PROFILE")) {
					header.put("from_id", GlobalVariable.PUNCH_USER_ID);
					header.put("from_group", GlobalVariable.PUNCH_USER_GROUP);
				}

				// Logs the headers before app_version is added, so app_version never appears in
				// this log.
				for (Map.Entry<String, String> e : header.entrySet())
					Log.e("PROFILE_API", e.getKey() + ": " + e.getValue());

				header.put("app_version",
						GlobalMethod.getAppVersionCode(OtherUserProfileActivity.this));

				return header;
			}
		};
		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * Fetches the base URLs for the user and post services, stores them in the globals, persists
	 * them, and then loads the profile. On failure it offers a retry dialog.
	 */
	private void loadBaseUrlsOnly() {
		String url = GlobalUrls.URL_BASE + GlobalUrls.GET_URL_BASE;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", response + "");
						SystemEntity punchEntity = new PuncBaseUrls()
								.parseJSONRespone(response);
						GlobalVariable.PUNCH_USER_BASE_URL = punchEntity
								.getUserBaseUrl();
						GlobalVariable.PUNCH_POST_BASE_URL = punchEntity
								.getPostBaseUrl();
						// The URLs are saved under the same names as the globals, and commit()
						// writes them synchronously before the profile request starts.
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(OtherUserProfileActivity.this);
						SharedPreferences.Editor ed = sharedPreferences.edit();
						ed.putString("PUNCH_USER_BASE_URL",
								GlobalVariable.PUNCH_USER_BASE_URL);
						ed.putString("PUNCH_POST_BASE_URL",
								GlobalVariable.PUNCH_POST_BASE_URL);
						ed.commit();
						loadProfileData();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("PUNCH", "no network " + error);
						// Retry repeats only the base-URL fetch, which chains into the profile
						// load again on success. Cancel closes the activity.
						createNoNetworkAlert();
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(OtherUserProfileActivity.this));
				return headers;
			}
		};
		requestQueue.add(sr);
	}

	public void createNoNetworkAlert() {
		new AlertDialog.Builder(this)
				.setTitle("iPunch")
				.setMessage("Network Not Avaialble")
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadBaseUrlsOnly();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Picks "myreaction" only when both the id and the group match the signed-in user, and
	 * "reactions" otherwise. It then opens the timeline with that search type and the title
	 * "PUNCHES".
	 */
	protected void loadReactionList(String id, String group) {
		Intent intent = new Intent(OtherUserProfileActivity.this,
				OtherUserTimelineActivity.class);
		Bundle bundle = new Bundle();

		if (id.equals(GlobalVariable.PUNCH_USER_ID)
				&& group.equals(GlobalVariable.PUNCH_USER_GROUP))
			bundle.putString("searchtype", "myreaction");
		else
			bundle.putString("searchtype", "reactions");
		bundle.putString("id", id);
		bundle.putString("group", group);
		bundle.putString("name", "PUNCHES");
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.nothing);
	}

	/**
	 * Needs followers to be set by the follower tab's click first. It refreshes the count, builds
	 * a new adapter sharing the callback, and highlights the follower tab.
	 */
	protected void loadFollowerList() {
		userFollower.setText(String.valueOf(followers.size()));
		followerAdapter = new FollowingAdapter(
				OtherUserProfileActivity.this, followers, isMyProfile,
				callback);

		userFollowing.setTextColor(gray);
		followingText.setTextColor(gray);
		followerText.setTextColor(red);
		userFollower.setTextColor(red);
		// arg2 is the row position, used to index followers, so this list and the adapter's list
		// must stay the same object.
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(
						OtherUserProfileActivity.this,
						OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", followers.get(arg2)
						.getId());
				bundle.putString("group", followers.get(arg2)
						.getGroup());
				intent.putExtras(bundle);
				// The target is this same activity class. When an existing instance receives the
				// intent, onNewIntent re-reads the extras and rebuilds the screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.nothing);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		list.setAdapter(followerAdapter);

	}

	/**
	 * Mirrors loadFollowerList for the following list, and reads the following field, which must
	 * be non-null.
	 */
	protected void loadFollowingList() {
		userFollowing.setText(String.valueOf(following.size()));
		followingAdapter = new FollowingAdapter(
				OtherUserProfileActivity.this, following, isMyProfile, callback);

		userFollowing.setTextColor(red);
		followingText.setTextColor(red);
		followerText.setTextColor(gray);
		userFollower.setTextColor(gray);
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(
						OtherUserProfileActivity.this,
						OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", following.get(arg2)
						.getId());
				bundle.putString("group", following.get(arg2)
						.getGroup());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.nothing);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		list.setAdapter(followingAdapter);
	}

	/**
	 * The body is a map whose "preferences" value is itself a JSON string, so it arrives as a
	 * string, not a nested object. For example, id "42" and group "g" give
	 * {"follow":[{"id":"42","group":"g","type": "user"}]}, and JSONObject.quote escapes any quotes
	 * in the values.
	 */
	protected void followUser(String id, String group) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";
		Log.e("PUNCH_URL", url);
		HashMap<String, String> params = new HashMap<String, String>();
		String jsonString = "{\"follow\":[{\"id\":" + JSONObject.quote(id)
				+ ",\"group\":" + JSONObject.quote(group)
				+ ",\"type\": \"user\"}]}";
		Log.e("PUNCH_URL_PARAM", jsonString);
		params.put("preferences", jsonString);
		// The signed-in user's id and group travel in the body, alongside the target user in the
		// preferences string.
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);

		// With a non-null body, this Volley constructor sends a POST.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// toString(4) declares JSONException, which is the reason for the try block.
					// The success toast shows only after the response is pretty-printed.
					VolleyLog.v("Response:%n %s", response.toString(4));
					Toast.makeText(OtherUserProfileActivity.this,
							"Followed Successfully", Toast.LENGTH_SHORT)
							.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(OtherUserProfileActivity.this));
				return headers;
			}
		};
		requestQueue.add(req);

	}

	/**
	 * Inflates the other_user_profile menu and returns true so it is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.other_user_profile, menu);
		return true;
	}

	// unfollow Utitlties for UNFOLLOW

	protected void unfollowUser(String id, String group) {
		// Builds the same body as followUser, with the same "follow" key. Only the endpoint path
		// and the success toast differ.
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/unfollow";
		Log.e("PUNCH_URL", url);
		HashMap<String, String> params = new HashMap<String, String>();
		String jsonString = "{\"follow\":[{\"id\":" + JSONObject.quote(id)
				+ ",\"group\":" + JSONObject.quote(group)
				+ ",\"type\": \"user\"}]}";
		Log.e("PUNCH_URL_PARAM", jsonString);
		params.put("preferences", jsonString);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);

		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					VolleyLog.v("Response:%n %s", response.toString(4));

					Toast.makeText(OtherUserProfileActivity.this,
							"UnFollowed Successfully", Toast.LENGTH_SHORT)
							.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(OtherUserProfileActivity.this));
				return headers;
			}
		};
		requestQueue.add(req);
	}

	/**
	 * Invoked by both adapters when a row is followed or unfollowed. It matches rows by id only,
	 * ignoring the group, marks every match "others" or "following", and refreshes the adapter
	 * that owns the list.
	 */
	FollowingCallback callback = new FollowingCallback() {

		@Override
		public void unfollow(String id) {
			if (following != null && following.size() > 0) {
				for (int i = 0; i < following.size(); i++) {
					if (following.get(i).getId().equals(id)) {
						following.get(i).setType("others");
						followingAdapter.notifyDataSetChanged();
					}
				}
			}
			// followers is null until the follower tab has been opened, and this check prevents
			// that case from being touched.
			if (followers != null && followers.size() > 0) {
				for (int i = 0; i < followers.size(); i++) {
					if (followers.get(i).getId().equals(id)) {
						followers.get(i).setType("others");
						followerAdapter.notifyDataSetChanged();
					}
				}
			}

		}

		@Override
		public void follow(FollowingEntity f) {
			// The same walk as unfollow, keyed on the entity's id and setting the type to
			// "following".
			if (following != null && following.size() > 0) {
				for (int i = 0; i < following.size(); i++) {
					if (following.get(i).getId().equals(f.getId())) {
						following.get(i).setType("following");
						followingAdapter.notifyDataSetChanged();
					}
				}
			}
			if (followers != null && followers.size() > 0) {
				for (int i = 0; i < followers.size(); i++) {
					if (followers.get(i).getId().equals(f.getId())) {
						followers.get(i).setType("following");
						followerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Back always finishes with the slide-out animation. When the screen was opened from a
	 * notification, GlobalMethod.onBackPressFromNotification runs first, and the key is then still
	 * passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromNotification) {
				GlobalMethod.onBackPressFromNotification(this);
			}
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.slide_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pairs with activityStart in onCreate so analytics records the end of this screen's session.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Replaces all three fields from the new intent and rebuilds the whole screen, so a profile
	 * opened from a list row reuses this instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fromNotification = intent.getExtras().getBoolean("notification", false);
		profileId = intent.getExtras().getString("id",
				GlobalVariable.PUNCH_USER_ID);
		profileGroup = intent.getExtras().getString("group",
				GlobalVariable.PUNCH_USER_GROUP);
		populateUI();
	}

}
