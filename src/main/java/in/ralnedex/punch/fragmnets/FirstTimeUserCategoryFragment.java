/*
 * Loads the category list from the server, shows it in a ListView through FirstCategoryAdapter,
 * and tracks which categories the user picks. The adapter reports picks to the inner
 * selectedCategoryInterface, which updates selectedCategories and categoryMap and passes each real
 * change on to the listener given to newInstance. categoryMap is the same object handed to every
 * adapter built here, so the adapter sees the current selection. A network response only builds
 * the adapter once onAttach has set mActivity and the view exists.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.FirstCategoryAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.interfaces.SelectedCategoryInterface;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CategoriesParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirstTimeUserCategoryFragment extends Fragment {

	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "CategoryFragment:Content";
	private LayoutInflater inflater;
	private RequestQueue requestQueue;
	protected List<CategoryEntity> categories;
	protected ProgressDialog pDialog;
	private View progress;
	private ListView categoryGrid;

	/**
	 * Set only through newInstance; receives each add or removal that changes selectedCategories.
	 */
	private SelectedCategoryInterface activityCategoryInterface;
	
	public static FirstTimeUserCategoryFragment newInstance(
			SelectedCategoryInterface activityCategoryInterface) {
		FirstTimeUserCategoryFragment fragment = new FirstTimeUserCategoryFragment();
		fragment.activityCategoryInterface = activityCategoryInterface;
		return fragment;
	}

	private Activity mActivity;
	/**
	 * Selected categories keyed by category id, shared by reference with each FirstCategoryAdapter
	 * created here.
	 */
	Map<String,CategoryEntity> categoryMap=new HashMap<String, CategoryEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContent is replaced only when a saved state holds KEY_CONTENT; otherwise it keeps its
		// "???" default.
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_first_time_category,
				null);
		categoryGrid = (ListView) v.findViewById(R.id.category_grid);
		progress = v.findViewById(R.id.category_progress);
		// The spinner stays visible until the response fills the list or the error handler hides
		// it.
		progress.setVisibility(View.VISIBLE);
		requestQueue = RequestManager.getRequestQueue();
		loadCategoryList();
		return v;
	}

	private void loadCategoryList() {
		// The parsed list is kept in the field, so a later call with categories already set skips
		// the network and only rebuilds the adapter.
		if (categories == null) {

			String url = GlobalVariable.PUNCH_POST_BASE_URL + "category";
			Log.e("PUNCH_URL", url);

			JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET,
					url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							categories = new CategoriesParser()
									.parseJSONRespone(response);
							// The adapter needs the attached activity as a context, and the list
							// view may be gone by the time the response arrives.
							if (mActivity != null) {
								FirstCategoryAdapter mAdapter = new FirstCategoryAdapter(
										mActivity, categories,
										selectedCategoryInterface, categoryMap);
								if (categoryGrid != null) {
									categoryGrid.setAdapter(mAdapter);
									progress.setVisibility(View.GONE);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the spinner is hidden and the list stays empty; nothing
							// retries the request.
							Log.v("NETWORK_ERROR", error.getMessage()
									+ "NO NETWORK");
							progress.setVisibility(View.GONE);
						}
					}) {
				// Every category request carries searchtype "all" and the app version code.
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("searchtype", "all");
					headers.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
					return headers;
				}
			};

			requestQueue.add(sr);
		} else {
			if (mActivity != null) {
				FirstCategoryAdapter mAdapter = new FirstCategoryAdapter(
						getActivity(), categories,
						selectedCategoryInterface, categoryMap);
				categoryGrid.setAdapter(mAdapter);
				progress.setVisibility(View.GONE);
			}
		}

	}

	private String mContent = "???";
	/**
	 * Picks in the order made; contains and remove here depend on how CategoryEntity defines
	 * equality.
	 */
	protected List<CategoryEntity> selectedCategories=new ArrayList<CategoryEntity>();
	
	protected SelectedCategoryInterface selectedCategoryInterface=new SelectedCategoryInterface() {
		
		@Override
		public void removeCategory(CategoryEntity category) {
			
			// The outer listener is told only when the entry was really in the list, so a repeated
			// removal is not forwarded twice; categoryMap is cleaned up on its own check.
			if(selectedCategories.contains(category)){
				selectedCategories.remove(category);
				activityCategoryInterface.removeCategory(category);
			}
			if(categoryMap.containsKey(category.getCategoryId())){
				categoryMap.remove(category.getCategoryId());
			}
		}
		
		@Override
		public void addCategory(CategoryEntity category) {
			
			// A duplicate add is ignored, so the outer listener hears about each category once
			// until it is removed.
			if(!selectedCategories.contains(category)){
				selectedCategories.add(category);
				activityCategoryInterface.addCategory(category);
			}
			if(!categoryMap.containsKey(category.getCategoryId())){
				categoryMap.put(category.getCategoryId(),category);
			}
		}
	};
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
