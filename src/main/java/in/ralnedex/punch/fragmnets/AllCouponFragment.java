/*
 * Loads the reward list each time the view is created. onCreateView inflates the layout, keeps the
 * list and empty-state views, then fires a GET for rewards with the stored user id and group as
 * headers. The response fills the rewards field and the adapter. A tap uses that same field to
 * open the detail page through the host activity, so the result goes to the activity rather than
 * this fragment. An empty reply shows the no-data view; a network error is only logged.
 */
package in.ralnedex.punch.fragmnets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.CouponDetailActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.MyRewardAdapter;
import in.ralnedex.punch.entity.RewardsEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.MyRewardParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * "All Vouchers" tab: every reward on offer. A tap opens the reward so it can be redeemed.
 */
public class AllCouponFragment extends Fragment {

	protected static final String TAG = "ALL_REWARD_FRAGMENT";

	/**
	 * Replaced by each response. The adapter and the click handler use the same list, so a row
	 * position indexes it directly.
	 */
	private List<RewardsEntity> rewards;
	private ListView mAdapterView;
	private TextView noData;

	/**
	 * The title is not used.
	 */
	public static AllCouponFragment newInstance(String title) {
		return new AllCouponFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all_coupon, container, false);
		mAdapterView = (ListView) v.findViewById(R.id.rewards_list);
		noData = (TextView) v.findViewById(R.id.no_data);
		// Runs on every view creation, so each new view fetches the list again.
		loadRewards();
		return v;
	}

	private void loadRewards() {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + GlobalUrls.REWARDS;
		Log.e("PUNCH_URL", url);

		JsonObjectRequest sr = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The reply can arrive after the fragment is detached. getActivity() is
						// then null and the adapter has no context, so the reply is dropped.
						if (getActivity() == null)
							return;
						rewards = new MyRewardParser().parseJSONRespone(response);
						// With zero rewards no adapter or click listener is set, and only the
						// no-data view is shown.
						if (rewards.size() > 0) {
							mAdapterView.setAdapter(new MyRewardAdapter(
									getActivity(), rewards));
							mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									loadRewardDetail(position);
								}
							});
						} else {
							noData.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only logged; the user sees no message.
						Log.v(TAG, "" + error.getMessage() + "NO NETWORK");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("id", GlobalVariable.PUNCH_USER_ID);
				header.put("group", GlobalVariable.PUNCH_USER_GROUP);
				// getAppVersionCode needs a context, so app_version is left out if the fragment is
				// already detached when Volley builds the headers.
				if (getActivity() != null)
					header.put("app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				return header;
			}
		};
		RequestManager.getRequestQueue().add(sr);
	}

	/**
	 * No "code" is passed, so the detail page offers to redeem the reward. The result goes to the
	 * activity, which shows "My Vouchers" after a claim.
	 */
	private void loadRewardDetail(int position) {
		Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
		Bundle bundle = new Bundle();
		// position is the tapped row's index into rewards; for example, the third row gives
		// position 2, so rewards.get(2).
		bundle.putString("id", rewards.get(position).getRewardId());
		bundle.putString("group", rewards.get(position).getRewardGroup());
		bundle.putString("action", "claimed_reward");
		intent.putExtras(bundle);
		// Started on the activity, so onActivityResult arrives at the activity under the
		// COUPON_DETAIL request code.
		getActivity().startActivityForResult(intent, GlobalVariable.COUPON_DETAIL);
		// The detail page slides in, and the current screen uses the "nothing" animation as it
		// goes.
		getActivity().overridePendingTransition(R.anim.slide_in, R.anim.nothing);
	}
}
