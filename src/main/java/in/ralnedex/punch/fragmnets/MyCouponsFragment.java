/*
 * Shows the signed-in user's claimed rewards as a list. onCreateView binds the list and the
 * empty-state text, then sends one GET request to the claimed-rewards endpoint through the shared
 * Volley queue. The parsed response is stored in the rewards field, which backs the adapter and is
 * also read by position in the click handler. Tapping a row opens the coupon detail screen for a
 * result through the host activity. The request sends the user id and group as headers, and adds
 * the app version when the fragment is attached.
 */
package in.ralnedex.punch.fragmnets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.CouponDetailActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.MyCouponAdapter;
import in.ralnedex.punch.entity.RewardsEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyRewardParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCouponsFragment extends Fragment {

	protected static final String TAG = "MY_REWARD_FRAGMENT";

	/**
	 * Set only by a successful response. The click handler indexes it by row position, so it must
	 * stay the same list the adapter was built from.
	 */
	private List<RewardsEntity> rewards;
	private MyCouponAdapter mAdapter;
	private ListView mAdapterView = null;
	private RequestQueue requestQueue = null;
	private TextView noData;

	/**
	 * Public and without arguments, so the system can rebuild this fragment from saved state; the
	 * app builds it through newInstance. Instances are retained across configuration changes, so
	 * fields survive a rotation.
	 */
	public MyCouponsFragment() {
		super();
		setRetainInstance(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before loadMyWorldData runs, because that method adds its request to this
		// queue.
		requestQueue = RequestManager.getRequestQueue();
		View v = inflater.inflate(R.layout.fragment_all_coupons, null);
		mAdapterView = (ListView) v.findViewById(R.id.rewards_list);
		noData=(TextView) v.findViewById(R.id.no_data);
		// Runs on every view creation. Because the instance is retained, a rotation sends the
		// request again and builds a new adapter for the new list view.
		loadMyWorldData();
		return v;
	}

	private void loadMyWorldData() {

		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/claimedrewards";

		Log.e("PUNCH_URL", url);
		Log.e("PUNCH_PARAM", GlobalVariable.PUNCH_USER_ID);
		Log.e("PUNCH_PARAM", GlobalVariable.PUNCH_USER_GROUP);

		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// the adapter needs the activity, which is gone once the user has left
						if (getActivity() == null)
							return;
						MyRewardParser parser = new MyRewardParser();
						rewards = parser.parseJSONRespone(response);
						// An empty result shows the no-data text and leaves the list with no
						// adapter or click listener. Nothing in the shown code hides that text
						// again.
						if (rewards.size()>0) {
						mAdapter = new MyCouponAdapter(getActivity(), rewards);
						mAdapterView.setAdapter(mAdapter);
						mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The row position is used directly as an index into rewards.
								loadRewardDetail(position);

							}
						});}
						else {
							noData.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure is only logged here, so the list stays empty and the no-data
						// text stays hidden.
						Log.v(TAG, "" + error.getMessage()+"NO NETWORK");

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The headers are built each time the request asks for them. When the fragment is
				// detached only id and group are sent, without app_version.
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", GlobalVariable.PUNCH_USER_ID);
				header.put("group", GlobalVariable.PUNCH_USER_GROUP);
				if (getActivity() != null)
					header.put("app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				return header;
			}
		};
		requestQueue.add(sr);
	}

	private void loadRewardDetail(int position) {
		Log.e("PUNCH", "reward clicked");
		Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the reward's id, group and code, plus the fixed action value
		// "claimed_reward".
		bundle.putString("id",rewards.get(position).getRewardId());
		bundle.putString("group",rewards.get(position).getRewardGroup());
		bundle.putString("code", rewards.get(position).getCode());
		bundle.putString("action","claimed_reward");
		intent.putExtras(bundle);
		// The activity starts this, so the result with code COUPON_DETAIL goes to the host
		// activity and not to this fragment.
		getActivity().startActivityForResult(intent, GlobalVariable.COUPON_DETAIL);
		getActivity().overridePendingTransition(R.anim.slide_in,R.anim.nothing);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
	}

	/**
	 * Posts to the UI thread a dialog the user can't dismiss without choosing. Settings opens the
	 * wireless settings screen from this fragment with request code 201. Cancel finishes the host
	 * activity. An attached activity is needed both when this is called and when the dialog is
	 * built.
	 */
	public void createNetworkAlert() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());

				// set title
				alertDialogBuilder.setTitle("Connection Failed");

				// set dialog message
				alertDialogBuilder
						.setMessage(
								"To use the Punch application You need to be connected to a network. Please turn on the mobile network or WiFi")
						.setCancelable(false)
						.setPositiveButton("Settings",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										Intent callGPSSettingIntent = new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS);
										callGPSSettingIntent.putExtra(
												"only_access_points", true);
										callGPSSettingIntent.putExtra(
												"extra_prefs_show_button_bar",
												true);
										callGPSSettingIntent.putExtra(
												"wifi_enable_next_on_connect",
												true);

										startActivityForResult(
												callGPSSettingIntent,
												201);

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										getActivity().finish();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});

	}
	/**
	 * The argument is ignored, and every call returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(String string) {
		return new MyCouponsFragment();
	}

}
