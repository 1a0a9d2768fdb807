/*
 * Shows a list of cities fetched from the server and opens a MyWorldFragment for the city the user
 * taps. onCreateView builds the views, wires the slider button to the host activity, and starts
 * loadAllCities. That request's success callback fills the shared cities list, hands the same list
 * to the adapter, and swaps the progress bar for the list. The request is kept in citiesRequest:
 * onStop cancels only that request, and onResume sends it again if it was cancelled.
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
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.FirstMainPageActivity;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.SearchCityAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CityParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrowseByCity extends Fragment {

    protected static final String TAG = "MY_SEARCH_FRAGMENT";
    /**
     * Replaced on each successful load; the item click listener indexes it by position, so it must
     * stay the same list the adapter was given.
     */
    protected List<CityEntity> cities;
    private ListView categoryGrid;
    private ProgressBar categoryProgressBar;
    private View menu;
    private TextView heading;
    private View categoryView;
    private ProgressDialog categoryProgressDialog;

    private ProgressDialog progressDialog;
    private List<CategoryEntity> selectedCategories;
    private RequestQueue requestQueue = null;
    /**
     * The most recent city request; onStop matches it by identity and onResume checks whether it
     * was cancelled.
     */
    private Request<?> citiesRequest;

    public BrowseByCity() {
        // A retained instance keeps its fields across configuration changes, while the views are
        // rebuilt and a fresh load starts in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the host go on to handle every menu item.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be fetched before loadAllCities below, which adds its request to this queue.
        requestQueue = RequestManager.getRequestQueue();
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
                // The slider toggles only when the host is FirstMainPageActivity; under any other
                // host the click does nothing.
                if (getActivity() instanceof FirstMainPageActivity) {
                    ((FirstMainPageActivity) getActivity()).toggle();
                }
            }
        });
        heading = (TextView) v.findViewById(R.id.heading);
        heading.setText("BROWSE BY CITY");
        loadAllCities();
        return v;
    }

    private void loadAllCities() {
        // The endpoint alone is generic; the headers built in getHeaders narrow the search to
        // cities.
        String url = GlobalVariable.PUNCH_POST_BASE_URL + "location";

        Log.e("PUNCH_URL", url);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cities = new CityParser()
                        .parseJSONRespone(response);
                // The adapter and the click listener share the same cities list, so a tapped
                // position maps straight to its CityEntity.
                SearchCityAdapter mAdapter = new SearchCityAdapter(
                        getActivity(), cities);
                categoryGrid.setAdapter(mAdapter);
                categoryGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent,
                                    View view,
                                    int position, long id) {
                                CityEntity city = cities
                                        .get(position);
                                // Passes "location" as the type and the upper-cased city name as
                                // the title, e.g. "abc" becomes "ABC".
                                loadPlaceTimeLine(
                                        city.getCityId(),
                                        city.getCityGroup(),
                                        "location", city
                                                .getCityName()
                                                .toUpperCase());
                            }
                        });
                // The list stays hidden behind the progress bar until this point, so a failed
                // request leaves the progress bar showing.
                categoryProgressBar
                        .setVisibility(View.GONE);
                categoryView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; if getMessage returns null, the concatenation logs
                // "nullNO NETWORK".
                Log.v("NETWORK_ERROR", error.getMessage()
                        + "NO NETWORK");
            }
        }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("searchtype", "custom");
                // The condition header selects locations whose location_type is city; the search
                // type "custom" goes with it.
                headers.put("condition", "location_type='city'");
                // After detach getActivity returns null, so the version header is left out rather
                // than passing null on.
                if (getActivity() != null)
                    headers.put("app_version",
                            GlobalMethod.getAppVersionCode(getActivity()));
                return headers;
            }
        };
        // Stored before queueing so the onStop filter and the onResume check both refer to this
        // exact request.
        citiesRequest = sr;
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
        // Posting to the UI thread lets this be called from a network callback thread and still
        // build the dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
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
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        // Launch settings, allowing user to make
                                        // a change
                                        Intent intent = new Intent(
                                                Settings.ACTION_WIRELESS_SETTINGS);
                                        // These extras are passed to the wireless settings screen
                                        // as they stand.
                                        intent.putExtra("only_access_points",
                                                true);
                                        intent.putExtra(
                                                "extra_prefs_show_button_bar",
                                                true);
                                        intent.putExtra(
                                                "wifi_enable_next_on_connect",
                                                true);
                                        // The result comes back to this fragment's
                                        // onActivityResult with request code 201.
                                        startActivityForResult(intent, 201);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        // close the hosting activity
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
        // citiesRequest is assigned in onCreateView, which the lifecycle runs before the first
        // onResume, so the check below always has a request to inspect.
        super.onResume();
        // a load that onStop cancelled starts again
        if (citiesRequest.isCanceled())
            loadAllCities();
    }

    protected void loadPlaceTimeLine(String locationId, String locationGroup, String type, String name) {
        // Unlike the slider click, this cast does not check the host type, so the fragment must be
        // hosted by FirstMainPageActivity when a city is tapped.
        MyWorldFragment myWorldFragment = MyWorldFragment.newInstance(type, locationId, locationGroup, name);
        ((FirstMainPageActivity) getActivity()).switchContent(myWorldFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels this screen's city request, so its callback cannot run against a stopped
        // fragment; onResume sends it again. Other screens' requests stay.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Identity comparison, so only the request stored in citiesRequest is cancelled.
                return request == citiesRequest;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
