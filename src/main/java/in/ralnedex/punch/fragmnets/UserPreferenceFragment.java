/*
 * Lets the user pick which locations to follow, grouped under cities in an expandable list, and
 * posts the choice to the server. Loading runs as a chain of Volley requests: the user's followed
 * locations first, then all cities, then each city's child locations when its group is first
 * clicked, with results cached in cityLocationMap. Child clicks toggle entries in
 * selectedLocationMap, adding or dropping the parent city along with them. The Next button sends
 * that map as JSON, saves a flag in shared preferences on success and switches the host activity
 * to a MyWorldFragment.
 */
package in.ralnedex.punch.fragmnets;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import in.ralnedex.punch.adapter.CityLocationExpandableAdapter;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CityParser;
import in.ralnedex.punch.parser.LocationParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferenceFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Kept across recreation through KEY_CONTENT; stays "???" when nothing was saved.
	 */
	private String mContent = "???";
	private LayoutInflater inflater;
	private ExpandableListView expandableListView;
	private View progress;
	private View next;
	private RequestQueue requestQueue;
	protected CityLocationExpandableAdapter adapter;
	protected ProgressDialog pDialog;
	protected MyWorldFragment newContent;
	/**
	 * Cache from city id to that city's child locations. A key that is present, even with an empty
	 * list, means the fetch already happened.
	 */
	HashMap<String, List<CityEntity>> cityLocationMap = new HashMap<String, List<CityEntity>>();
	/**
	 * Group order of the list: index i here is group position i in the adapter and in the click
	 * listeners.
	 */
	protected List<CityEntity> cities;
	/**
	 * Keyed by id and holding both chosen locations and their parent cities; this is exactly what
	 * saveUserPreference sends.
	 */
	protected HashMap<String, CityEntity> selectedLocationMap = new HashMap<String, CityEntity>();
	protected List<CityEntity> selectedLocation;
	/**
	 * Maps each fetched child location id to its parent city, so toggling a child can add or
	 * remove the parent as well.
	 */
	protected Map<String, CityEntity> locationCityMap = new HashMap<String, CityEntity>();
	EasyTracker easyTracker;

	public static UserPreferenceFragment newInstance(String content) {
		UserPreferenceFragment fragment = new UserPreferenceFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Get the instance of easy tracker
		easyTracker = EasyTracker.getInstance(getActivity());
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_preference_city, null);
		expandableListView = (ExpandableListView) v
				.findViewById(R.id.location_layout);
		progress = v.findViewById(R.id.location_progress);
		next = v.findViewById(R.id.next);
		// The spinner stays up until the city list arrives or either of the two initial requests
		// fails.
		progress.setVisibility(View.VISIBLE);
		requestQueue = RequestManager.getRequestQueue();
		// Load all selected location
		loadSelectedLocation();
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty map also guarantees that createSaveJsonString has a trailing comma
				// to strip.
				if (selectedLocationMap.size() > 0) {
					// Created here, before the request is queued, because both response callbacks
					// dismiss it.
					pDialog = new ProgressDialog(getActivity());
					pDialog.show();
					saveUserPreference();
				} else {
					Toast.makeText(getActivity(),
							"Please select at-least one Location",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Remove default group indicater
		expandableListView.setGroupIndicator(null);

		return v;
	}

	public void saveUserPreference() {
		easyTracker.send(MapBuilder.createEvent("UserPreferenceLocation",
				"Location Changed", "Save ", null).build());
		String URL = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";
		String json = createSaveJsonString();
		Log.e("PUNCH_JSON", json);
		Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_ID);
		Log.e("PUNCH_JSON", GlobalVariable.PUNCH_USER_GROUP);
		// The body is one JSON object of three strings; "preferences" carries the follow list as a
		// JSON string, not as a nested object.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("preferences", json);
		params.put("id", GlobalVariable.PUNCH_USER_ID);
		params.put("group", GlobalVariable.PUNCH_USER_GROUP);
		JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// toString(4) is the call that declares JSONException, which is why this
					// callback has a try block.
					VolleyLog.v("Response:%n %s", response.toString(4));
					Log.e("Response:%n %s", response.toString(4));
					pDialog.dismiss();
					// Uses mActivity rather than getActivity(), so the toast can still show if the
					// answer arrives after the fragment has left its activity.
					Toast.makeText(mActivity,
							"Preferences saved successfuly", Toast.LENGTH_SHORT)
							.show();
					setPreferenceModified("true");
					newContent = MyWorldFragment
							.newInstance("user",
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
				pDialog.dismiss();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The version header is added only while the fragment is attached; otherwise the
				// request goes out without it.
				if (getActivity() != null) {
					headers.put(
							"app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				}
				return headers;
			}
		};
		requestQueue.add(req);
	}

	private void switchFragment(Fragment fragment) {
		// Navigation happens only when the host is a FirstMainPageActivity that is also a
		// SlidingFragmentActivity; any other host is left unchanged.
		if (mActivity != null && mActivity instanceof SlidingFragmentActivity
				&& mActivity instanceof FirstMainPageActivity) {
			FirstMainPageActivity trySliding = (FirstMainPageActivity) mActivity;
			trySliding.switchContent(fragment);
		}
	}

	private String createSaveJsonString() {
		StringBuffer jsonString = new StringBuffer();
		// Example with two entries: the text builds to {"follow":[ {...},{...}, and the final
		// comma is cut before ]} is added. Entry order follows HashMap iteration, not selection
		// order.
		jsonString.append("{\"follow\":[");
		for (CityEntity c : selectedLocationMap.values()) {
			String follow = " {\"id\":\"" + c.getCityId() + "\",\"group\":\""
					+ c.getCityGroup() + "\",\"type\": \"location\"},";
			jsonString.append(follow);
		}
		// Drop the trailing comma before closing the array
		return jsonString.substring(0, jsonString.length() - 1) + "]}";
	}

	/**
	 * Runs only from loadSelectedLocation's success callback, so the adapter receives a selection
	 * map that is already filled.
	 */
	private void loadAllCities() {
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "location";
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// cities is assigned before the group listener is set, so the listener can
						// index into it safely.
						cities = new CityParser().parseJSONRespone(response);
						adapter = new CityLocationExpandableAdapter(
								mActivity, cities, cityLocationMap,
								selectedLocationMap);
						expandableListView.setAdapter(adapter);
						expandableListView
								.setOnGroupClickListener(new OnGroupClickListener() {

									@Override
									public boolean onGroupClick(
											ExpandableListView parent, View v,
											int groupPosition, long id) {
										// Fetches or reuses this city's children; returning false
										// lets the list expand or collapse as usual.
										loadLocation(cities.get(groupPosition),
												groupPosition);
										return false;
									}
								});
						progress.setVisibility(View.GONE);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("NETWORK_ERROR",
								error.getMessage() + "NO NETWORK");
						progress.setVisibility(View.GONE);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// These two headers narrow the "location" endpoint to city-type entries.
				headers.put("searchtype", "custom");
				headers.put("condition", "location_type='city'");
				if (getActivity() != null) {
					headers.put(
							"app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				}
				return headers;
			}
		};

		requestQueue.add(sr);
	}

	protected void loadSelectedLocation() {
		// Fetches the locations this user already follows, identified by the id and group headers
		// sent below.
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		String url = GlobalVariable.PUNCH_POST_BASE_URL + "user/follow";
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						selectedLocation = new CityParser()
								.parseJSONRespone(response);
						// A repeated id simply overwrites its earlier entry.
						for (CityEntity c : selectedLocation) {
							selectedLocationMap.put(c.getCityId(), c);
						}
						// Chaining here makes the city list load only after the saved selection is
						// known.
						loadAllCities();
					}
				}, new Response.ErrorListener() {
					// On failure loadAllCities is never called, so the list stays empty and only
					// the spinner is hidden.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("NETWORK_ERROR",
								error.getMessage() + "NO NETWORK");
						progress.setVisibility(View.GONE);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("id", GlobalVariable.PUNCH_USER_ID);
				headers.put("group", GlobalVariable.PUNCH_USER_GROUP);
				headers.put("preferences", "location");
				if (getActivity() != null) {
					headers.put(
							"app_version",
							GlobalMethod.getAppVersionCode(getActivity()));
				}
				return headers;
			}
		};

		requestQueue.add(sr);
	}

	private void loadLocation(final CityEntity city, final int groupPosition) {
		// Cache hit: no network call, only a refresh and a new child-click listener.
		if (cityLocationMap.containsKey(city.getCityId())) {
			loadLocationUI(groupPosition);
		} else {
			String url = GlobalVariable.PUNCH_POST_BASE_URL + "location/units/groupby/true";
			Log.e("PUNCH_URL", url);
			JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET,
					url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("PUNCH_RESPONSE", response.toString());
							Map<String, List<CityEntity>> locations = new LocationParser()
									.parseJSONRespone(response);
							// The parser groups locations by city name, but the cache is keyed by
							// city id. A city with no group of its own gets an empty list.
							if (locations.get(city.getCityName()) == null)
								locations.put(city.getCityName(), new ArrayList<CityEntity>());
							// Even an empty list is stored, so later clicks on this group take the
							// cache path.
							cityLocationMap.put(city.getCityId(),
									locations.get(city.getCityName()));
							for (CityEntity c : locations.get(city
									.getCityName())) {
								// Each child points back to this city, which the child-click
								// toggle relies on.
								locationCityMap.put(c.getCityId(), city);
							}
							adapter.setCityLocationMap(cityLocationMap);
							loadLocationUI(groupPosition);
						}
					}, new Response.ErrorListener() {
						// Nothing is cached on failure, so the next click on this group tries the
						// request again.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					String parent = createParentString(city);
					Log.e("PUNCH_PARAM", parent);
					headers.put("parent", parent);
					if (getActivity() != null) {
						headers.put(
								"app_version",
								GlobalMethod.getAppVersionCode(getActivity()));
					}
					return headers;
				}
			};
			requestQueue.add(sr);
		}
	}

	private void loadLocationUI(final int groupPosition) {
		// Redraws the list so newly cached children appear. Each call installs a new child
		// listener in place of the old one; that listener reads the group from its own parameter.
		adapter.notifyDataSetChanged();
		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, final int groupPosition,
							int childPosition, long id) {
						// Children can be clicked only after their group's list has been cached,
						// so this lookup finds a list.
						List<CityEntity> cityList = cityLocationMap
								.get(cities.get(groupPosition).getCityId());
						CityEntity city = cityList.get(childPosition);
						// Toggle: an unselected child is added, a selected one is removed.
						if (!selectedLocationMap.containsKey(city.getCityId())) {
							selectedLocationMap.put(city.getCityId(), city);
							// Selecting a child also marks its parent city as selected.
							if (locationCityMap.containsKey(city.getCityId())) {
								CityEntity parentCity = locationCityMap
										.get(city.getCityId());
								selectedLocationMap.put(parentCity.getCityId(),
										parentCity);
							}
							adapter.setSelectedLocationMap(selectedLocationMap);
						} else {
							selectedLocationMap.remove(city.getCityId());
							if (locationCityMap.containsKey(city.getCityId())) {
								// Example: parent P has children A and B and the user deselects A.
								// If B is still selected, the loop finds A absent (true), then B
								// present (false), breaks, and P stays. If B is absent too, the
								// flag ends true and P is removed. An empty child list leaves the
								// flag false, so P stays.
								boolean noChildSelected = false;
								CityEntity parentCity = locationCityMap
										.get(city.getCityId());
								if (cityLocationMap.containsKey(parentCity
										.getCityId())) {
									List<CityEntity> allChildLocation = cityLocationMap
											.get(parentCity.getCityId());
									for (CityEntity c : allChildLocation) {
										if (selectedLocationMap
												.containsKey(c.getCityId())) {
											noChildSelected = false;
											break;
										} else {
											noChildSelected = true;
										}
									}
									if (noChildSelected)
										selectedLocationMap.remove(parentCity
												.getCityId());
								}

							}
							adapter.setSelectedLocationMap(selectedLocationMap);
						}
						return false;
					}
				});
	}

	/**
	 * Example: a city with id 12 and group g yields {"parent_locations": [ {"id": "12","group":
	 * "g"}]}, which is sent as the "parent" header.
	 */
	private String createParentString(CityEntity c) {
		String s = "{\"parent_locations\": [ {\"id\": \"" + c.getCityId()
				+ "\"," + "\"group\": \"" + c.getCityGroup() + "\"}";
		return s + "]" + "}";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists mContent so onCreate can restore it after recreation.
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Writes the given value under the "PREFRENCES" key of the default shared preferences; without
	 * an attached activity nothing is written.
	 */
	protected void setPreferenceModified(String type) {
		if (mActivity != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("PREFRENCES", type);
			// commit() writes synchronously and returns only once the value is stored.
			ed.commit();
		}
	}

	/**
	 * Set in onAttach and kept after the fragment is detached, so answers that come after the user
	 * left (the city list, the save) use it instead of getActivity().
	 */
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for callbacks that may run after detach.
		this.mActivity = activity;

	}

}
