/*
 * Lets the user pick a city and its areas. It fetches the city list, shows it through
 * FirstTimeCityLocationExpandable, and preselects the city whose name equals currentCity. It then
 * fetches that city's areas and preselects the one matching currentArea. selectedLocationMap holds
 * every selected city and area by id, is shared with the adapter, and is mirrored to the
 * SelectedLocationInterface given to newInstance. locationCityMap links each area to its city, so
 * picking an area also selects the city, and clearing a city's last area clears the city.
 * loadCityUI must create the adapter before a loadLocation response arrives, because that response
 * writes into the adapter.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.adapter.FirstTimeCityLocationExpandable;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.CityParser;
import in.ralnedex.punch.parser.LocationParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirstTimeUserCityFragment extends Fragment {

	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private LayoutInflater inflater;
	private RequestQueue requestQueue;
	protected List<CityEntity> cities;
	protected ProgressDialog pDialog;
	private View progress;
	private ListView expandableListView;


	/**
	 * The starting city name, area text and selection listener are stored straight into fields
	 * before the fragment is shown.
	 */
	public static FirstTimeUserCityFragment newInstance(String currentCity, String currentArea,SelectedLocationInterface selectedLocationInterface) {
		FirstTimeUserCityFragment fragment = new FirstTimeUserCityFragment();
		fragment.currentCity = currentCity;
		fragment.currentArea = currentArea;
		fragment.selectedLocationInterface=selectedLocationInterface;
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_first_time_city,
				null);
		expandableListView = (ListView) v.findViewById(R.id.location_layout);
		progress = v.findViewById(R.id.location_progress);
		progress.setVisibility(View.VISIBLE);
		requestQueue = RequestManager.getRequestQueue();
		loadAllCities();

		return v;
	}

	
	private void loadAllCities() {
		// A list already parsed skips the request and goes straight to building the UI.
		if (cities == null) {

			String url = GlobalVariable.PUNCH_POST_BASE_URL + "location";
			Log.e("PUNCH_URL", url);

			JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET,
					url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cities = new CityParser()
									.parseJSONRespone(response);
							for(CityEntity e:cities){
								Log.e("cityList",e.getCityName());
								Log.e("cityList1",e.getCityGroup());
							}
							
							if (expandableListView != null) {
								loadCityUI();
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
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The custom search uses the condition header to limit the server's locations
					// to cities.
					headers.put("searchtype", "custom");
					headers.put("condition", "location_type='city'");
					// The version header is added only while the fragment is attached, since
					// reading it needs the activity.
					if(getActivity()!=null){
					headers.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
					}
					return headers;
				};
			};

			requestQueue.add(sr);
		} else {
			loadCityUI();
		}

	}	
	
	protected FirstTimeCityLocationExpandable adapter;

	/**
	 * Builds the adapter over cities, preselects the city named currentCity, and starts loading
	 * that city's areas; the spinner is hidden only when an activity is attached.
	 */
	protected void loadCityUI(){
		CityEntity current = null;
		// For example, currentCity "Pune" matching the third entry gives i = 2; no match gives -1
		// and nothing is preselected.
		int i = getCurrentCity(cities, currentCity);
		if (i >= 0) {
			current = cities.get(i);
		}
		
		if(currentCity!=null&&current != null){
			// The city goes into the map here, but the listener only hears of it once an area is
			// preselected in loadLocation's response.
			selectedLocationMap.put(current.getCityId(), current);
		}
			
		if (getActivity() != null) {
			
			// The adapter gets the live maps, so later puts into them are visible to it even
			// before it is notified.
			adapter = new FirstTimeCityLocationExpandable(
					getActivity(), cities, cityLocationMap,selectedLocationMap,selectedLocationInterface
					);
			expandableListView.setAdapter(adapter);
			if(current != null){
				// Only the matched city's areas are loaded.
				loadLocation(cities.get(i),i);
			}
			progress.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Exact, case-sensitive name match; the first match wins, and -1 means a null list or no
	 * match.
	 */
	protected int getCurrentCity(List<CityEntity> cities, String currentCity) {
		
		if(cities!=null){
			
			for(int i=0;i<cities.size();i++){
				if(cities.get(i).getCityName().equals(currentCity)){
					return i;
				}
			}
		}
		return -1;
	}
	
	// Returns the first entry whose name is part of currentArea, or the first entry if none matches;
	// null for an empty list.
	protected CityEntity getCurrentArea(List<CityEntity> cities,String currentArea){
		
		CityEntity c = null;
		if(cities!=null&&!cities.isEmpty()&&currentArea!=null){
			for(CityEntity e:cities){
				c=e;
				// This is a containment test, not equality, so currentArea "Baner Road" matches an
				// entry named "Baner"; a null currentArea returns null even for a non-empty list.
				if(currentArea.contains(e.getCityName()))
					return c;
				
			}
			c=cities.get(0);
		}else{
			return c;
		}
		
		return c;
	}
		
	
	
	/**
	 * City id to its list of areas, filled by loadLocation and also handed to the adapter.
	 */
	HashMap<String,List<CityEntity>> cityLocationMap=new HashMap<String, List<CityEntity>>();
	private String currentCity;
	private String currentArea;
	SelectedLocationInterface selectedLocationInterface;
	
	
	protected List<CityEntity> selectedLocation;
	/**
	 * Ids of every selected entry, cities and areas alike, mapped to the entity.
	 */
	protected HashMap<String,CityEntity> selectedLocationMap=new HashMap<String,CityEntity>();
	/**
	 * Area id to the city it belongs to; a city id is never a key here.
	 */
	protected Map<String,CityEntity> locationCityMap=new HashMap<String,CityEntity>();
	
	
	private void loadLocation(final CityEntity city, final int groupPosition) {


		// Areas already cached for this city are shown without a new request.
		if(cityLocationMap.containsKey(city.getCityId())){
			loadLocationUI(groupPosition);
		}else{
			String url = GlobalVariable.PUNCH_POST_BASE_URL
					+ "location/units/groupby/true";
			Log.e("PUNCH_URL", url);

			JsonObjectRequest sr = new JsonObjectRequest(Request.Method.GET,
					url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("PUNCH_RESPONSE", response.toString());
							Map<String, List<CityEntity>> locations = new LocationParser()
									.parseJSONRespone(response);
							// The parsed map is keyed by city name but cached by city id; a name
							// missing from the response gets an empty list.
							if (locations.get(city.getCityName()) == null)
								locations.put(city.getCityName(), new ArrayList<CityEntity>());
							// Stores the area list under the city id, although the parser returns
							// it keyed by city name.
							cityLocationMap.put(city.getCityId(),
									locations.get(city.getCityName()));
							for(CityEntity c:locations.get(city.getCityName())){
								locationCityMap.put(c.getCityId(), city);
							}
							
							adapter.setCityLocationMap(cityLocationMap);

							// With no name match the first area is chosen, so a known city with
							// areas always preselects one.
							CityEntity current = getCurrentArea(locations.get(city.getCityName()), currentArea);
							
							// A preselected area is added to the map and listener together with
							// its parent city, which is the first time the listener hears of that
							// city.
							if(currentCity!=null&&current != null){
								selectedLocationMap.put(current.getCityId(), current);
								selectedLocationInterface.addLocation(current);
								
								if(locationCityMap.containsKey(current.getCityId())){
									CityEntity parentCity = locationCityMap.get(current.getCityId());
									selectedLocationMap.put(parentCity.getCityId(), parentCity);
									selectedLocationInterface.addLocation(parentCity);
								}
							}
							loadLocationUI(groupPosition);
							
						}

					}, new Response.ErrorListener() {
						// A failure caches nothing, so a later loadLocation for this city requests
						// again.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The server identifies the parent city through a JSON header value rather
					// than the URL.
					String parent = createParentString(city);
					
					Log.e("PUNCH_PARAM", parent);
					headers.put("parent", parent);
					if(getActivity()!=null){
						headers.put("app_version", GlobalMethod.getAppVersionCode(getActivity()));
						}
					return headers;
				};
			};

			requestQueue.add(sr);
		}
		
	}


	/**
	 * A row click toggles the city in the clicked row.
	 */
	private void loadLocationUI(final int groupPosition) {
		adapter.notifyDataSetChanged();
		// Each call replaces the click listener; the clicked position is used as an index into
		// cities.
		expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CityEntity city = cities.get(position);
						
						// Selecting an entry also selects its parent city when the entry is an
						// area.
						if (!selectedLocationMap.containsKey(city.getCityId())) {
							selectedLocationMap.put(city.getCityId(), city);
							selectedLocationInterface.addLocation(city);
							if(locationCityMap.containsKey(city.getCityId())){
								CityEntity parentCity = locationCityMap.get(city.getCityId());
								selectedLocationMap.put(parentCity.getCityId(), parentCity);
								selectedLocationInterface.addLocation(parentCity);
							}
							adapter.setSelectedLocationMap(selectedLocationMap);
						}else{
							// Deselecting a city leaves its areas as they are, since cities have
							// no entry in locationCityMap.
							selectedLocationMap.remove(city.getCityId());
							selectedLocationInterface.removeLocation(city);
							if (locationCityMap.containsKey(city.getCityId())) {
								CityEntity parentCity = locationCityMap.get(city.getCityId());
									if (cityLocationMap.containsKey(parentCity.getCityId())) {
										List<CityEntity> allChildLocation = cityLocationMap.get(parentCity.getCityId());
										// The flag ends true only if no sibling is still selected.
										// With areas A and B where B is selected, A sets it true
										// and B sets it false and breaks, so the city stays
										// selected. An empty area list leaves it false.
										boolean noChildSelected = false;
										for (CityEntity c : allChildLocation) {
											if (selectedLocationMap.containsKey(c.getCityId())) {
												noChildSelected = false;
												break;
											} else {
												noChildSelected = true;
											}
										}
										if (noChildSelected) {
											selectedLocationMap.remove(parentCity.getCityId());
											selectedLocationInterface.removeLocation(parentCity);
										}
									}
							}
							adapter.setSelectedLocationMap(selectedLocationMap);
						}
					}
				});
	}

	
	
	/**
	 * Builds a string such as {"parent_locations": [ {"id": "<id>","group": "<group>"}]},
	 * concatenating the id and group as they are.
	 */
	private String createParentString(CityEntity c) {
		
		String s="{\"parent_locations\": [ {\"id\": \""+c.getCityId()+"\",\"group\": \""+c.getCityGroup()+"\"}";
		s += "]"+"}";
		return s;
		
	}

	
	private String mContent = "???";

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

}
