/*
 * Shows a list of categories loaded from the server and opens a timeline screen for the category
 * the user taps. onCreateView takes the shared request queue, binds the views and calls
 * loadCategories. The Volley response callback parses the JSON into the categories field, which
 * the adapter and the item click handler both read, and then swaps the progress bar for the list.
 * Each queued request is kept in categoryRequest, so onStop can cancel just that request and
 * onResume can send it again. The instance is retained across activity recreation, so its fields
 * outlive a recreated view.
 */
package in.ralnedex.punch.fragmnets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.SearchCategoryAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CategoriesParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySearchFragment extends Fragment {

	/**
	 * Set only by a successful response. The adapter receives this same list, so a list position
	 * is also a valid index here.
	 */
	protected List<CategoryEntity> categories;
	private ListView categoryGrid;
	private ProgressBar categoryProgressBar;
	private ProgressDialog categoryProgressDialog;
	private ProgressDialog progressDialog;
	protected static final String TAG = "MY_SEARCH_FRAGMENT";
	private List<CategoryEntity> selectedCategories;
	private View categoryView;
	private View menu;
	private RequestQueue requestQueue = null;
	/**
	 * Holds the last category request queued. onStop's filter compares by identity, so this must
	 * be the exact object that was added to the queue.
	 */
	private Request<?> categoryRequest;

	public MySearchFragment() {
		// Retained instance: the fragment object survives activity recreation, but onCreateView
		// still runs again and refetches.
		setRetainInstance(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item unhandled here, so the framework keeps
		// dispatching it elsewhere.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The queue must be set before loadCategories runs, because that method adds to it.
		requestQueue = RequestManager.getRequestQueue();
		// With a null root, the inflated view is not attached here and its root layout parameters
		// for a parent are not applied; the fragment manager attaches the returned view.
		View v = inflater.inflate(R.layout.fragment_search, null);
		categoryProgressBar = (ProgressBar) v
				.findViewById(R.id.category_progress);
		categoryGrid = (ListView) v.findViewById(R.id.category_grid);
		categoryView = v.findViewById(R.id.category_layout);
		menu = v.findViewById(R.id.slider);
		categoryProgressDialog = new ProgressDialog(getActivity());
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The instanceof check makes the slider button do nothing under any other host
				// activity.
				if (getActivity() instanceof FirstMainPageActivity)
					((FirstMainPageActivity) getActivity()).toggle();
			}
		});
		// Runs on every view creation, so a view rebuilt on a retained instance fetches the
		// categories again.
		loadCategories();
		return v;
	}

	private void loadCategories() {
		String url = GlobalVariable.PUNCH_USER_BASE_URL + "category";
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						categories = new CategoriesParser()
								.parseJSONRespone(response);
						SearchCategoryAdapter mAdapter = new SearchCategoryAdapter(
								getActivity(), categories);
						categoryGrid.setAdapter(mAdapter);
						categoryGrid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The position indexes categories directly, because the
										// adapter was built from that same list.
										CategoryEntity category = categories
												.get(position);
										// The literal "category" is the type, and the upper-cased
										// name is passed as the last argument.
										loadPlaceTimeLine(
												category.getCategoryId(),
												category.getCategoryGroup(),
												"category",
												category.getName()
														.toUpperCase());
									}
								});
						// The progress bar is hidden only on success.
						categoryProgressBar.setVisibility(View.GONE);
						categoryView.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("NETWORK_ERROR", error.getMessage()+"NO NETWORK");
						// On failure the layout is shown without an adapter, so the list stays
						// empty.
						categoryView.setVisibility(View.VISIBLE);
						createAlertDialog("No network Available");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// A fresh map is built for each request attempt. app_version is left out while the
				// fragment is detached, because getActivity() is then null.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("searchtype", "all");
				if (getActivity() != null) {
					headers.put("app_version", GlobalMethod
							.getAppVersionCode(getActivity()));
				}
				return headers;
			}

		};
		// Stored before queuing, so a stop that comes later can match it.
		categoryRequest = sr;
		requestQueue.add(sr);
}

	public void createAlertDialog(String message) {

	}

	private void showProgress() {
		progressDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void createNetworkAlert() {
		// getActivity() is dereferenced here and in both button handlers, so the fragment must be
		// attached when this runs and when a button is pressed.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setTitle("Connection Failed");
				alertDialogBuilder
						.setMessage(
								"To use the Punch application You need to be connected to a network. Please turn on the mobile network or WiFi")
						.setCancelable(false)
						.setPositiveButton("Settings",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										Intent intent = new Intent(
												Settings.ACTION_WIRELESS_SETTINGS);
										intent.putExtra(
												"only_access_points", true);
										intent.putExtra(
												"extra_prefs_show_button_bar",
												true);
										intent.putExtra(
												"wifi_enable_next_on_connect",
												true);
										// The settings screen is started for a result with request
										// code 201.
										startActivityForResult(intent, 201);
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Cancel closes the whole host activity, not just the
										// dialog.
										getActivity().finish();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// a load that onStop cancelled starts again
		if (categoryRequest.isCanceled())
			loadCategories();
	}

	/**
	 * The host must be a FirstMainPageActivity, because the cast below is unchecked.
	 */
	protected void loadPlaceTimeLine(String locationId, String locationGroup,
			String type, String name) {
		// newInstance takes the type first and then the id, group and name, which is a different
		// order from this method's parameters.
		MyWorldFragment myWorldFragment = MyWorldFragment.newInstance(type,
				locationId, locationGroup, name);
		((FirstMainPageActivity) getActivity()).switchContent(myWorldFragment);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The filter accepts only this screen's category request, which onResume sends again;
		// other screens' requests stay.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				return request == categoryRequest;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
