/*
 * Fetches partners grouped by location and shows them in a floating-group expandable list whose
 * groups are all opened and kept open. onCreateView shows the progress view, hides the list, takes
 * the shared queue and calls loadPartner. The response callback parses the JSON into a map from
 * location to partner list, copies the keys into locations and wraps an OurPartnerAdapter in
 * WrapperExpandableListAdapter for the list. mActivity, set in onAttach, feeds the adapter, the
 * slider toggle and the app_version header, so those paths depend on onAttach having run first.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.OurPartnerAdapter;
import in.ralnedex.punch.entity.PartnerEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.PartnersParser;
import in.ralnedex.punch.stickyheader.FloatingGroupExpandableListView;
import in.ralnedex.punch.stickyheader.WrapperExpandableListAdapter;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OurPartnerFragment extends Fragment {
	OurPartnerAdapter adapter;
	Activity mActivity;
	int previousGroup = -1;
	int previousChild = -1;
	FloatingGroupExpandableListView menuListView;
	TextView previousSelected = null;
	private ArrayList<String> locations = new ArrayList<String>();

	/**
	 * Replaced wholesale by each successful response.
	 */
	private HashMap<String, List<PartnerEntity>> partners = new HashMap<String, List<PartnerEntity>>();
	private WrapperExpandableListAdapter wrapperAdapter;
	private View progress;
	private RequestQueue requestQueue;
	private EasyTracker easyTracker;
	private View menu;
	private EditText search;
	protected Fragment mFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vi = inflater.inflate(R.layout.fragment_our_partner, null);
		menuListView = (FloatingGroupExpandableListView) vi
				.findViewById(R.id.list);
		progress = vi.findViewById(R.id.progress);
		menu = vi.findViewById(R.id.detailpost_slider);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles only when the host is a SlidingFragmentActivity; otherwise the tap is
				// ignored.
				if (mActivity instanceof SlidingFragmentActivity)
					((SlidingFragmentActivity) mActivity).toggle();
			}
		});
		// Loading state: the progress view stays up and the list stays hidden until a response
		// arrives.
		progress.setVisibility(View.VISIBLE);
		menuListView.setVisibility(View.GONE);
		requestQueue = RequestManager.getRequestQueue();
		loadPartner();
		return vi;
	}

	private void loadPartner() {
		String url = GlobalUrls.URL_BASE + GlobalUrls.PARTNER_URL;
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", response + "");
						partners = new PartnersParser()
								.parseJSONRespone(response);
						Set<String> keys = partners.keySet();
						// The list is cleared first, as a recreated view loads again in the same
						// instance. Group order follows HashMap iteration order, which is
						// unspecified.
						locations.clear();
						for (String key : keys) {
							locations.add(key);
						}
						// The adapter gets both the map and the ordered key list. The expand loop
						// below relies on that list's size as the group count.
						adapter = new OurPartnerAdapter(mActivity, partners,
								locations);
						wrapperAdapter = new WrapperExpandableListAdapter(
								adapter);
						// A null indicator removes the expand/collapse arrow, which matches groups
						// that never close.
						menuListView.setGroupIndicator(null);
						menuListView.setAdapter(wrapperAdapter);
						progress.setVisibility(View.GONE);
						menuListView.setVisibility(View.VISIBLE);
						// Opens every group, for example groups 0, 1 and 2 for three locations.
						for (int i = 0; i < locations.size(); i++) {
							menuListView.expandGroup(i);
						}
						// Any collapse, such as a tap on a group header, is undone at once by
						// expanding the same group again.
						menuListView
								.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
									@Override
									public void onGroupCollapse(
											int groupPosition) {
										menuListView.expandGroup(groupPosition);
									}
								});
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure is only logged, so the progress view stays visible and the
						// list stays hidden.
						Log.e("PUNCH", "no network " + error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(mActivity));
				return headers;
			}

		};
		requestQueue.add(sr);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for later use by the adapter, the slider toggle and the request
		// headers.
		mActivity = activity;
		easyTracker = EasyTracker.getInstance(mActivity);
	}

}
