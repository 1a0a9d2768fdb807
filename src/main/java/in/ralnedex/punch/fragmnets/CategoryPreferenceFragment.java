/*
 * Lets the user choose which categories to follow and saves that choice to the server.
 * onCreateView shows a progress view and loads the full category list; only after that succeeds
 * does loadSelectedCategories fetch the categories the user already follows. It seeds categoryMap
 * with them and builds the adapter from both. Toggles made through selectedCategoryInterface
 * update selectedCategories and categoryMap together. The Next button requires at least one entry
 * in categoryMap, then posts the selection. On success it records a flag in shared preferences and
 * switches the host to the user's own MyWorldFragment. Callbacks use mActivity, captured in
 * onAttach, as their context.
 */
package in.ralnedex.punch.fragmnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.CategoryAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPreferenceFragment extends Fragment {

    /**
     * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "CategoryFragment:Content";
    /**
     * Keyed by category id, so one category appears at most once; this map, not
     * selectedCategories, is what the Next check counts and what gets saved.
     */
    Map<String, CategoryEntity> categoryMap = new HashMap<String, CategoryEntity>();
    private LayoutInflater inflater;
    private Activity mActivity;

    public static CategoryPreferenceFragment newInstance(String content) {
        CategoryPreferenceFragment fragment = new CategoryPreferenceFragment();
        return fragment;
    }

    /**
     * Starts as "???" and only changes when a saved state holds KEY_CONTENT.
     */
    private String mContent = "???";

    private View progress;
    private View next;
    private EasyTracker easyTracker;

    protected ProgressDialog pDialog;

    protected List<CategoryEntity> selectedCategories = new ArrayList<CategoryEntity>();
    protected SelectedCategoryInterface selectedCategoryInterface = new SelectedCategoryInterface() {

        @Override
        public void removeCategory(CategoryEntity category) {

            // The list lookup goes by CategoryEntity equality, while the map lookup below goes by
            // id, so a different instance with the same id still leaves the map.
            if (selectedCategories.contains(category)) {
                selectedCategories.remove(category);
            }

            if (categoryMap.containsKey(category.getCategoryId()))
                categoryMap.remove(category.getCategoryId());

        }

        @Override
        public void addCategory(CategoryEntity category) {

            // Both guards prevent duplicates; for an id already in the map, the first instance
            // stored is kept.
            if (!selectedCategories.contains(category)) {
                selectedCategories.add(category);
            }

            if (!categoryMap.containsKey(category.getCategoryId()))
                categoryMap.put(category.getCategoryId(), category);
        }
    };

    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT)) {
                mContent = savedInstanceState.getString(KEY_CONTENT);
            }
        }
        // The tracker is taken once here and used when Next saves the selection.
        easyTracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_preference_category, null);
        ListView categoryGrid = (ListView) v.findViewById(R.id.category_grid);
        progress = v.findViewById(R.id.category_progress);
        next = v.findViewById(R.id.next);
        // The progress view stays visible until the second request builds the list, or until
        // either request fails.
        progress.setVisibility(View.VISIBLE);
        // Must be set before loadCategoryList below, which queues its request on it.
        requestQueue = RequestManager.getRequestQueue();
        loadCategoryList(categoryGrid);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because categoryMap is pre-filled with the categories already followed, an
                // unchanged existing selection also passes this check.
                if (categoryMap.size() > 0) {
                    // A new dialog is made on each click; the save callbacks dismiss this instance
                    // on success or error.
                    pDialog = new ProgressDialog(getActivity());
                    pDialog.show();
                    easyTracker.send(MapBuilder.createEvent("UserPreferenceCategory",
                            "Category Changed", "Save ", null).build());
                    saveUserPreference();
                } else {
                    Toast.makeText(getActivity(),
                            "Select minimum one category", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        return v;
    }

    protected MyWorldFragment newContent;

    public void saveUserPreference() {
        // Supplying a JSON body makes this Volley request a POST.
        String URL = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";
        String json = createSaveJsonString();
        Log.e("PUNCH_JSON", json);
        Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_ID);
        Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_GROUP);
        HashMap<String, String> params = new HashMap<String, String>();
        // The preferences value is the hand-built JSON text, so the server receives it as a string
        // field inside the request object, not as a nested object.
        params.put("preferences", json);
        params.put("id", GlobalVariable.PUNCH_USER_ID);
        params.put("group", GlobalVariable.PUNCH_USER_GROUP);
        JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(
                params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // toString(4) pretty-prints with an indent of 4 and can throw JSONException,
                    // which is why this block is wrapped in try.
                    VolleyLog.v("Response:%n %s", response.toString(4));
                    Log.e("Response:%n %s", response.toString(4));
                    pDialog.dismiss();
                    Toast.makeText(mActivity,
                            "Preferences saved successfuly", Toast.LENGTH_SHORT)
                            .show();
                    // Writes "true" under the key "PREFRENCES" in the default shared preferences.
                    setPreferenceModified("true");
                    // After saving, the user's own world opens, identified by the global user id
                    // and group, with the title "MY WORLD".
                    newContent = MyWorldFragment.newInstance("user",
                            GlobalVariable.PUNCH_USER_ID,
                            GlobalVariable.PUNCH_USER_GROUP, "MY WORLD");
                    switchFragment(newContent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Log.e("Error: ", String.valueOf(error.getMessage()));
                // On error only the dialog closes; the user stays on this screen with the
                // selection intact.
                pDialog.dismiss();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("app_version",
                        GlobalMethod.getAppVersionCode(mActivity));
                return headers;
            }


        };

        // add the request object to the queue to be executed
        requestQueue.add(req);

    }

    private void switchFragment(Fragment fragment) {
        if (mActivity != null) {

            // The switch happens only when the host is both a SlidingFragmentActivity and a
            // FirstMainPageActivity; otherwise nothing changes.
            if (mActivity instanceof SlidingFragmentActivity
                    && mActivity instanceof FirstMainPageActivity) {

                FirstMainPageActivity trySliding = (FirstMainPageActivity) mActivity;
                trySliding.switchContent(fragment);

            }
        }
    }

    protected void setPreferenceModified(String type) {
        if (mActivity != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putString("PREFRENCES", type);
            // commit writes the change synchronously before returning.
            ed.commit();

        }
    }

    private String createSaveJsonString() {
        // Built by hand: each category adds an entry ending in a comma. One category with id 7 and
        // group g gives {"follow":[ {"id":"7","group":"g","type": "category"}, before the comma is
        // replaced by "]}". The Next click calls through only with a non-empty map, so a trailing
        // comma always exists to remove.
        StringBuffer jsonString = new StringBuffer(
                "{\"follow\":[");
        for (CategoryEntity c : categoryMap.values()) {
            String follow = " {\"id\":\"" + c.getCategoryId()
                    + "\",\"group\":\"" + c.getCategoryGroup()
                    + "\",\"type\": \"category\"},";
            jsonString.append(follow);
        }
        // drop the trailing comma and close the array
        return jsonString.substring(0, jsonString.length() - 1) + "]}";
    }

    /**
     * Filled by the first request and read when the second request builds the adapter, so it is
     * set before the adapter uses it.
     */
    protected List<CategoryEntity> categories;

    private void loadCategoryList(final ListView grid) {
        String url = GlobalVariable.PUNCH_POST_BASE_URL + "category";
        Log.e("PUNCH_URL", url);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips the work once the fragment has left its activity, so the chained request is
                // not started.
                if (getActivity() != null) {
                    categories = new CategoriesParser()
                            .parseJSONRespone(response);
                    // The followed-categories request starts only after the full list is parsed,
                    // which keeps this order.
                    loadSelectedCategories(grid);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("NETWORK_ERROR", error.getMessage()
                        + "NO NETWORK");
                // On failure the list stays empty and the second request is never sent.
                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // "all" asks for every category, unlike the user-specific headers of the second
                // request.
                headers.put("searchtype", "all");
                headers.put("app_version",
                        GlobalMethod.getAppVersionCode(getActivity()));
                return headers;
            }
        };
        requestQueue.add(sr);
    }

    protected void loadSelectedCategories(final ListView grid) {
        // getActivity is non-null here, because the only caller checks it just before calling.
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";

        Log.e("PUNCH_URL", url);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    // Replaces any earlier selection with the server's followed list; entries go
                    // into categoryMap by id, overwriting any with the same id.
                    selectedCategories = new CategoriesParser()
                            .parseJSONRespone(response);
                    for (CategoryEntity c : selectedCategories) {
                        categoryMap.put(c.getCategoryId(), c);
                    }
                    Log.e("PUNCH_RESPONSE", response.toString());
                    // The adapter shares categoryMap and the callback interface, so changes made
                    // through the interface act on the same map the Next button checks and saves.
                    CategoryAdapter mAdapter = new CategoryAdapter(
                            mActivity, categories,
                            selectedCategoryInterface,
                            categoryMap);
                    grid.setAdapter(mAdapter);

                    progress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("NETWORK_ERROR", error.getMessage()
                        + "NO NETWORK");
                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // These headers identify the user and ask for their category preferences only.
                headers.put("id", GlobalVariable.PUNCH_USER_ID);
                headers.put("group", GlobalVariable.PUNCH_USER_GROUP);
                headers.put("preferences", "category");
                headers.put("app_version",
                        GlobalMethod.getAppVersionCode(getActivity()));
                return headers;
            }
        };
        requestQueue.add(sr);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate.
        outState.putString(KEY_CONTENT, mContent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so callbacks have a context for toasts, headers, preferences and the fragment
        // switch.
        mActivity = activity;
    }

}
