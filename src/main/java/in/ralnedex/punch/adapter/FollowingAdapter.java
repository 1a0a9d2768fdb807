/*
 * Shows the users in a follow list with an avatar, name, city and a follow/unfollow button, and
 * opens a user's profile when the row is tapped. The button changes the entry's type between
 * "following" and "others" at once and updates the label. It then posts to the follow or unfollow
 * endpoint through the shared Volley queue and tells the FollowingCallback. A reply from the
 * server only produces a toast, or a log line on error. Each request carries the signed-in user's
 * id and group from GlobalVariable and an app_version header.
 */
package in.ralnedex.punch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.OtherUserProfileActivity;
import in.ralnedex.ipunch.OtherUserTimelineActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.FollowingEntity;
import in.ralnedex.punch.entity.RewardsEntity;
import in.ralnedex.punch.interfaces.FollowingCallback;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingAdapter extends BaseAdapter {

	Activity context;
	LayoutInflater inflater;
	List<FollowingEntity> followings;
	List<RewardsEntity> rewards;
	private AQuery aQuery;
	/**
	 * When true, an unfollow leaves the button label unchanged; that label is the only behaviour
	 * the flag alters.
	 */
	private boolean isMyProfile;
	/**
	 * Shared Volley queue from RequestManager. Follow and unfollow requests are added to it and
	 * answered asynchronously on its listeners.
	 */
	private RequestQueue requestQueue;
	private FollowingCallback callback;
	private EasyTracker easyTracker;

	public FollowingAdapter(Activity context,
			List<FollowingEntity> followings, boolean isMyProfile,FollowingCallback callback) {
		this.context = context;
		this.isMyProfile = isMyProfile;
		this.callback = callback;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.followings = followings;
		aQuery = new AQuery(context);
		requestQueue = RequestManager.getRequestQueue();
		easyTracker = EasyTracker.getInstance(context);
	}

	@Override
	public int getCount() {
		return followings.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		final FollowingEntity followingEntity = followings.get(position);
		// Views are looked up only when a row is first inflated. The holder stored in the row's
		// tag then serves every later bind of that recycled view.
		if (vi == null) {
			vi = inflater.inflate(R.layout.adapter_following, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.userImage = (ImageView) vi
					.findViewById(R.id.following_user_image);
			viewHolder.userCity = (TextView) vi
					.findViewById(R.id.following_user_city);
			viewHolder.userName = (TextView) vi
					.findViewById(R.id.following_user_name);
			viewHolder.follow = (TextView) vi.findViewById(R.id.unfollow_user);

			vi.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) vi.getTag();

		// Loads the avatar without the memory cache but with the file cache, with no target width
		// (so no downscaling) and the loading drawable as the fallback image.
		aQuery.id(holder.userImage).image(
				followingEntity.getImage(), false, true, 0,
				R.drawable.loading, null, 0, 0.0f);
		holder.userName.setText(followingEntity.getName());
		holder.userName.setTypeface(MainApplication.tfNormal);

		// Guards against both a real null and the literal text "null" coming from the data.
		if (followingEntity.getCity() != null
				&& !followingEntity.getCity().equals("null")) {
			holder.userCity.setText(followingEntity.getCity());
		}

		// no follow button on the signed-in user's own row
		if (followingEntity.getId().equals(GlobalVariable.PUNCH_USER_ID)
				&& followingEntity.getGroup().equals(
						GlobalVariable.PUNCH_USER_GROUP)) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
			// The label follows the entry's type: "following" shows UNFOLLOW, and any other type
			// shows FOLLOW.
			if (followingEntity.getType().equals("following")) {
				holder.follow.setText("UNFOLLOW");
			} else {
				holder.follow.setText("FOLLOW");
			}

			// Rebuilt on each bind so it captures this row's entity and holder.
			holder.follow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type is flipped before the request goes out. The next tap therefore
					// sends the opposite request whether or not the server has answered yet.
					if (followingEntity.getType().equals("following")) {
						followingEntity.setType("others");
						unfollowUser(followingEntity.getId(),
								followingEntity.getGroup());
						// On the user's own profile the label is left as UNFOLLOW here.
						if (!isMyProfile) {
							holder.follow.setText("FOLLOW");
						}
						
						// Unfollow passes only the id to the callback, while follow below passes
						// the whole entity.
						callback.unfollow(followingEntity.getId());
						easyTracker.send(MapBuilder.createEvent("profile_ui", // Event
						// category (required)
								"UnFollowUser", // Event action (required)
								"unfollow", // Event label
								null) // Event value
						.build());
					} else {
						followingEntity.setType("following");
						followUser(followingEntity);
						callback.follow(followingEntity);
						
						holder.follow.setText("UNFOLLOW");
						easyTracker.send(MapBuilder.createEvent("profile_ui", // Event
						// category (required)
								"FollowUser", // Event action (required)
								"follow", // Event label
								null) // Event value
						.build());

					}
				}
			});
		}

		// Reads the entry through followings.get(position) when the tap happens, and sends its id
		// and group with searchtype "profile".
		vi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchtype", "profile");
				bundle.putString("id", followings.get(position).getId());
				bundle.putString("group", followings.get(position).getGroup());
				intent.putExtras(bundle);
				context.startActivity(intent);
				// Must come right after startActivity so that the slide-in animation replaces the
				// default transition.
				context.overridePendingTransition(R.anim.slide_in,
						R.anim.nothing);
			}
		});

		return vi;
	}

	/**
	 * Follows one user. The target is sent inside a nested JSON string, and the signed-in user is
	 * sent as top-level fields.
	 */
	protected void followUser(FollowingEntity f) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";
		Log.e("PUNCH_URL", url);

		HashMap<String, String> params = new HashMap<String, String>();

		// Built by hand, with JSONObject.quote escaping the id and group. For example, id 42 and
		// group user give {"follow":[{"id":"42","group":"user","type": "user"}]}.
		String jsonString = "{\"follow\":[{" + "\"id\":" + JSONObject.quote(f.getId())
				+ "," + "\"group\":" + JSONObject.quote(f.getGroup())
				+ "," + "\"type\": " + "\"" + "user" + "\"" + "}]}";
		Log.e("PUNCH_URL_PARAM", jsonString);
		// The whole follow array travels as one string value under "preferences", not as a nested
		// object, so the server has to parse it a second time.
		params.put("preferences", jsonString);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);

		// Because a non-null JSON body is passed, Volley sends this request as a POST.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// toString(4) can throw JSONException. If pretty-printing fails, the success toast
				// is skipped too.
				try {
					VolleyLog.v("Response:%n %s", response.toString(4));

					Toast.makeText(context, "Followed Successfully",
							Toast.LENGTH_SHORT).show();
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
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(context));

				return headers;
			}
		};
		requestQueue.add(req);
	}

	/**
	 * Same body shape as followUser but sent to user/unfollow. It takes the id and group directly
	 * instead of an entity.
	 */
	protected void unfollowUser(String userId, String userGroup) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/unfollow";
		Log.e("PUNCH_URL", url);

		HashMap<String, String> params = new HashMap<String, String>();

		String jsonString = "{\"follow\":[{" + "\"id\":" + JSONObject.quote(userId)
				+ "," + "\"group\":" + JSONObject.quote(userGroup) + ","
				+ "\"type\": " + "\"" + "user" + "\"" + "}]}";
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

					Toast.makeText(context, "UnFollowed Successfully",
							Toast.LENGTH_SHORT).show();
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
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(context));

				return headers;
			}
		};
		requestQueue.add(req);
	}

	/**
	 * Opens OtherUserTimelineActivity showing the reactions for one item. The screen title is
	 * passed as "PUNCHES", and the same slide-in transition is used.
	 */
	protected void loadReactionList(String itemId, String itemGroup) {
		Intent intent = new Intent(context, OtherUserTimelineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchtype", "reactions");
		bundle.putString("id", itemId);
		bundle.putString("group", itemGroup);
		bundle.putString("name", "PUNCHES");
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
	}

	/**
	 * Caches the row's four views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView userImage;
		TextView userCity;
		TextView userName, follow;
	}

}
