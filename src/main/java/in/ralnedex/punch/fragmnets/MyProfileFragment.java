/*
 * Shows the signed-in user's profile. Name, title badge, city and image come from GlobalVariable
 * when the view is created. Points, post count, followers and following come from a getMyProfile
 * GET request sent through the shared Volley queue. One ListView serves both the followers and the
 * following tab. loadFollowerList and loadFollowingList each put in a new adapter, click listener
 * and highlight colours, so the tab drawn last is the one shown. The followers and following lists
 * belong to this fragment. They are changed in place by the refresh responses and by the two
 * FollowingCallback objects that the adapters call. Tapping a tab header fetches the whole profile
 * again, but only that tab's list is replaced.
 */
package in.ralnedex.punch.fragmnets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.OtherUserProfileActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.ipunch.UserPreferencesActivity;
import in.ralnedex.punch.adapter.FollowingAdapter;
import in.ralnedex.punch.entity.FollowingEntity;
import in.ralnedex.punch.entity.UserProfileEntity;
import in.ralnedex.punch.interfaces.FollowingCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.UserProfileParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.AnimatedCounterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

	protected static final String TAG = "MY_WORLD_FRAGMENT";
	private static final int MY_SOCKET_TIMEOUT_MS = 80000;

	private ImageView userImage;
	private TextView userName;
	private View userTitle;
	private TextView userTitleChar;
	private RelativeLayout counterLayout;
	private TextView userTitleWord;
	private ImageView userTitleLable;
	private TextView userCity;
	private TextView expPoints;
	private TextView rewardPoints;
	private Button userPunch;
	private TextView userFollowing;
	private TextView userFollower;

	private RequestQueue requestQueue = null;
	private View progress;
	private ListView list;

	/**
	 * These are filled in place with clear then addAll, so each adapter built over them keeps
	 * seeing the same list object. Both row clicks and the callbacks read them by index.
	 */
	List<FollowingEntity> followers = new ArrayList<FollowingEntity>();
	List<FollowingEntity> following = new ArrayList<FollowingEntity>();
	private FollowingAdapter followingAdapter;
	private FollowingAdapter followerAdapter;

	private TextView followingText;
	private TextView followerText;
	private View followerB;
	private View followingB;

	/**
	 * Both are resolved once in onCreateView. Red marks the selected tab's count and label, and
	 * gray marks the other tab.
	 */
	private int red;
	private int gray;
	private View menu;
	private ImageView setting;
	private AQuery aQuery;
	private AnimatedCounterView counter;

	public MyProfileFragment() {
		super();
		setRetainInstance(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		requestQueue = RequestManager.getRequestQueue();
		View v = inflater.inflate(R.layout.fragment_my_profile, null);

		userImage = (ImageView) v.findViewById(R.id.myprofile_user_image);
		userName = (TextView) v.findViewById(R.id.myprofile_user_name);
		userTitle = v.findViewById(R.id.myprofile_user_title);
		userTitleChar = (TextView) v.findViewById(R.id.myprofile_user_title_char);
		userTitleWord = (TextView) v.findViewById(R.id.myprofile_user_title_word);
		userTitleLable = (ImageView) v.findViewById(R.id.myprofile_user_title_label);
		userCity = (TextView) v.findViewById(R.id.myprofile_user_city);
		expPoints = (TextView) v.findViewById(R.id.myprofile_user_experience);
		rewardPoints = (TextView) v.findViewById(R.id.myprofile_user_reward);
		userPunch = (Button) v.findViewById(R.id.myprofile_user_punchs);
		userFollowing = (TextView) v.findViewById(R.id.my_profile_following_count);
		userFollower = (TextView) v.findViewById(R.id.my_profile_follower_count);
		list = (ListView) v.findViewById(R.id.my_profile_tab_list);
		setting = (ImageView) v.findViewById(R.id.settings);
		followingText = (TextView) v.findViewById(R.id.my_profile_following_text);
		followerText = (TextView) v.findViewById(R.id.my_profile_follower_text);
		followerB = v.findViewById(R.id.follower);
		followingB = v.findViewById(R.id.following);
		progress = v.findViewById(R.id.progress);
		counterLayout = (RelativeLayout) v.findViewById(R.id.profile_points);
		counter = new AnimatedCounterView(getActivity());
		counterLayout.addView(counter);

		menu = v.findViewById(R.id.detailpost_slider);
		// Both this toggle and loadReactionList cast the host to FirstMainPageActivity, so this
		// fragment works only inside that activity.
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FirstMainPageActivity) getActivity()).toggle();

			}
		});
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserPreferencesActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.nothing);
			}
		});
		// GlobalVariable.userName must already be set here. The title and city are shown only when
		// present.
		userName.setText(GlobalVariable.userName.toUpperCase());
		if (GlobalVariable.PUNCH_TITLE != null && GlobalVariable.PUNCH_TITLE.length() > 0) {
			// The first character of the title is shown on its own and also picks the band
			// drawable through GlobalMethod.getTitleBand. For example, a title starting with "R"
			// shows "R" next to the full word. The title block becomes visible only for a
			// non-empty title.
			userTitleChar.setText(GlobalVariable.PUNCH_TITLE.charAt(0) + "");
			userTitleWord.setText(GlobalVariable.PUNCH_TITLE);
			userTitleLable.setBackgroundResource(GlobalMethod.getTitleBand(GlobalVariable.PUNCH_TITLE.charAt(0)));
			userTitle.setVisibility(View.VISIBLE);
		}
		if (GlobalVariable.userCity != null) {

			userCity.setText(GlobalVariable.userCity.toUpperCase());
		}

		// made here, where the fragment has its activity
		aQuery = new AQuery(getActivity());
		ImageOptions options = new ImageOptions();
		// AQuery rounds the corners of the loaded image with this radius.
		options.round = 100;
		aQuery.id(userImage).image(GlobalVariable.PUNCH_USER_IMAGE, options);
		red = getActivity().getResources().getColor(R.color.BACKGROUND);
		gray = getActivity().getResources().getColor(R.color.profile_gray);
		// The progress view is shown before the first request. Both the response handler and the
		// error handler of loadMyWorldData hide it.
		progress.setVisibility(View.VISIBLE);
		loadMyWorldData();
		MainApplication.SetFonts(v);
		return v;
	}

	// loading results for the user or reaction into mypunch fragment
	protected void loadReactionList(String id, String group) {
		// Replaces the host's content with a MyWorldFragment listing this user's own posts. It
		// uses the id and group taken from the profile response.
		MyWorldFragment myWorldFragment = MyWorldFragment.newInstance("myreaction", id,
				group, "MY PUNCHES");
		((FirstMainPageActivity) getActivity()).switchContent(myWorldFragment);
	}

	// loading follower into List view
	protected void loadFollowerList() {
		// The count comes from the current list size. Each call builds a new adapter and replaces
		// the shared list's click listener, so after this call, tapping a row opens a follower's
		// profile.
		userFollower.setText(followers.size() + "");
		followerAdapter = new FollowingAdapter(getActivity(), followers, true, followerCallback);
		userFollowing.setTextColor(gray);
		followingText.setTextColor(gray);
		followerText.setTextColor(red);
		userFollower.setTextColor(red);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", followers.get(position).getId());
				bundle.putString("group", followers.get(position).getGroup());
				intent.putExtras(bundle);
				// CLEAR_TOP means that if an OtherUserProfileActivity is already in the back
				// stack, the activities above it are closed instead of a new copy being stacked on
				// top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.nothing);

			}
		});
		// The tab header listener is set here, so tapping the header does nothing until the first
		// load has succeeded.
		followerB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshFollowerList();

			}
		});

		list.setAdapter(followerAdapter);

	}

	// loading following into List view
	protected void loadFollowingList() {
		// This mirrors loadFollowerList, with the colours swapped, so the following tab is
		// highlighted.
		userFollowing.setText(following.size() + "");
		followingAdapter = new FollowingAdapter(getActivity(), following, true, followingCallback);
		userFollowing.setTextColor(red);
		followingText.setTextColor(red);
		followerText.setTextColor(gray);
		userFollower.setTextColor(gray);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", following.get(position).getId());
				bundle.putString("group", following.get(position).getGroup());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.nothing);

			}
		});
		followingB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshFollowingList();

			}
		});

		list.setAdapter(followingAdapter);

	}

	// loading current user details into views in layout
	private void loadMyWorldData() {

		// The initial load and both refresh helpers call this same endpoint. Only this method uses
		// every part of the response.
		String url = GlobalVariable.PUNCH_USER_BASE_URL + "user/getMyProfile";
		Log.e("PUNCH_URL", url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UserProfileParser parser = new UserProfileParser();
						final UserProfileEntity user = parser.parseResponse(response);
						// The points are stored globally before the attach check, so they update
						// even after the user has left. Both values must be integer strings,
						// because parseInt throws NumberFormatException inside the listener
						// otherwise.
						GlobalVariable.ACQUIRED_PUNCH_POINTS = Integer.parseInt(user.getPointsAcquired());
						GlobalVariable.AVAILABLE_PUNCH_POINTS = Integer.parseInt(user.getPointsAvailable());
						// the lists need the activity, which is gone once the user has left
						if (getActivity() == null)
							return;

						expPoints.setText(GlobalVariable.ACQUIRED_PUNCH_POINTS + "");
						rewardPoints.setText(GlobalVariable.AVAILABLE_PUNCH_POINTS + "");
						progress.setVisibility(View.GONE);
						// For example, a profile with 12 posts shows "12 PUNCHES".
						userPunch.setText(user.getPosts().size() + " PUNCHES");
						userPunch.setVisibility(View.VISIBLE);
						userPunch.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadReactionList(user.getId(), user.getGroup());

							}
						});

						// Followers are loaded first and following second, so after the initial
						// load the following tab is selected and its adapter is on the list.
						followers.clear();
						followers.addAll(user.getFollowers());
						loadFollowerList();
						following.clear();
						following.addAll(user.getFollowing());
						loadFollowingList();
						progress.setVisibility(View.GONE);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, "" + error.getMessage()+"NO NETWORK");
						progress.setVisibility(View.GONE);
						// A failure hides the progress view and shows a short toast, and the lists
						// keep their previous contents.
						createNetworkAlert();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// These are the same headers as every request in this fragment. app_version is
				// added only while the fragment is attached.
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", GlobalVariable.PUNCH_USER_ID);
				header.put("group", GlobalVariable.PUNCH_USER_GROUP);
				if (getActivity() != null)
					header.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
				return header;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Given to the following tab's adapter. unfollow removes the entries with a matching id from
	 * following, redraws that adapter and updates the count. follow does nothing here.
	 */
	FollowingCallback followingCallback = new FollowingCallback() {

		public void unfollow(String id) {
			for (int i = 0; i < following.size(); i++) {
				if (following.get(i).getId().equals(id)) {
					following.remove(i);
					followingAdapter.notifyDataSetChanged();
				}
			}
			userFollowing.setText(following.size() + "");

		}

		@Override
		public void follow(FollowingEntity entity) {

		}
	};
	/**
	 * The unfollow handler drops the user from the following list; the follower row stays and is
	 * redrawn with its new label.
	 */
	FollowingCallback followerCallback = new FollowingCallback() {

		// This relies on followingAdapter, which exists only after loadFollowingList has run. The
		// followers list itself is not changed.
		public void unfollow(String id) {
			for (int i = 0; i < following.size(); i++) {
				if (following.get(i).getId().equals(id)) {
					following.remove(i);
					followingAdapter.notifyDataSetChanged();
				}
			}
			followerAdapter.notifyDataSetChanged();
			userFollowing.setText(following.size() + "");

		}

		@Override
		public void follow(FollowingEntity entity) {
			// Adds the entity to the shared following list and updates the count text. No adapter
			// is notified here.
			following.add(entity);
			userFollowing.setText(following.size() + "");

		}
	};

	// refreshing current user following data
	public void refreshFollowingList() {

		// The refresh helpers never show the progress view; they only hide it.
		String url = GlobalVariable.PUNCH_USER_BASE_URL + "user/getMyProfile";

		Log.e("PUNCH_URL", url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UserProfileParser parser = new UserProfileParser();
						UserProfileEntity user = parser.parseResponse(response);
						// The response is parsed first, and the lists are touched only while the
						// fragment is attached.
						if (getActivity() == null)
							return;
						// Only the following list is replaced. Followers and points from the same
						// response are ignored.
						following.clear();
						following.addAll(user.getFollowing());

						progress.setVisibility(View.GONE);
						loadFollowingList();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.v(TAG, "" + error.getMessage()+"NO NETWORK");
						progress.setVisibility(View.GONE);
						// This matches the initial load's error handling: hide the progress view
						// and show a toast.
						createNetworkAlert();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", GlobalVariable.PUNCH_USER_ID);
				header.put("group", GlobalVariable.PUNCH_USER_GROUP);
				if (getActivity() != null)
					header.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
				return header;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}

	// refreshing current user follower data
	private void refreshFollowerList() {

		String url = GlobalVariable.PUNCH_USER_BASE_URL + "user/getMyProfile";

		Log.e("PUNCH_URL", url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UserProfileParser parser = new UserProfileParser();
						UserProfileEntity user = parser.parseResponse(response);
						if (getActivity() == null)
							return;
						// Only the followers list is replaced. Following and points in the
						// response are left unused.
						followers.clear();
						followers.addAll(user.getFollowers());

						progress.setVisibility(View.GONE);
						loadFollowerList();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.v(TAG, "" + error.getMessage()+"NO NETWORK");
						progress.setVisibility(View.GONE);
						createNetworkAlert();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", GlobalVariable.PUNCH_USER_ID);
				header.put("group", GlobalVariable.PUNCH_USER_GROUP);
				if (getActivity() != null)
					header.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
				return header;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public void createNetworkAlert() {
		// Volley error callbacks can arrive after the fragment has left its activity. The check
		// skips the toast in that case instead of passing a null context.
		if (getActivity() != null)
			Toast.makeText(getActivity(), "No network Available", Toast.LENGTH_SHORT).show();
	}

}
