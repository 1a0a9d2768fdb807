/*
 * Lists every city for the user's location preferences and marks those whose id is a key in the
 * selectedCities map. For each marked city it fetches child locations from the server to fill a
 * nested ListView with a LocationAdapter. The fetch goes through the shared Volley queue from
 * RequestManager as a GET whose parent header carries a small JSON object naming the city.
 * LocationParser turns the response into lists keyed by city name. The selection map and both
 * interfaces come from the caller, and this adapter only reads the map.
 */
package in.ralnedex.punch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.interfaces.SelectedCityInterface;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.parser.LocationParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserPreferenceCityListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<CityEntity> allCities;
	Map<String, CityEntity> selectedCities;
	SelectedCityInterface cityInterface;
	private RequestQueue requestQueue;
	private SelectedLocationInterface locationInterface;
	Activity activity;

	public UserPreferenceCityListAdapter(Activity activity,
			List<CityEntity> allCities,
			Map<String, CityEntity> selectedCities,
			SelectedCityInterface cityInterface,
			SelectedLocationInterface locationInterface) {
		this.activity = activity;
		this.selectedCities = selectedCities;
		this.allCities = allCities;
		this.cityInterface = cityInterface;
		this.locationInterface = locationInterface;
		requestQueue = RequestManager.getRequestQueue();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return allCities.size();
	}

	@Override
	public Object getItem(int position) {
		return allCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.city_adapter, null);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.city_adapter_text);
			holder.check = (ImageView) vi
					.findViewById(R.id.city_adapter_button);
			vi.setTag(holder);

		}
		CityEntity city = allCities.get(position);
		ViewHolder holder = (ViewHolder) vi.getTag();
		holder.text.setText(city.getCityName());
		// Selection is checked by city id, so the map must be keyed by getCityId values. A network
		// request is issued on every bind of a selected row, including each rebind after
		// scrolling.
		if (selectedCities.containsKey(city.getCityId())) {
			holder.check.setImageResource(R.drawable.selected);
			holder.text.setTextColor(Color.parseColor("#e74c3c"));
			holder.list.setVisibility(View.VISIBLE);
			loadUserPreferenceLocation(holder.list, city);
		} else {
			// Unselected rows clear the check image and hide the nested list, so a recycled row
			// does not show the previous city's locations.
			holder.check.setImageDrawable(null);
			holder.text.setTextColor(Color.parseColor("#000000"));
			holder.list.setVisibility(View.GONE);
		}

		return vi;
	}

	private void loadUserPreferenceLocation(final ListView list,
			final CityEntity city) {
		String url = GlobalVariable.PUNCH_POST_BASE_URL
				+ "location/units/groupby/true";
		Log.e("PUNCH_URL", url);
		JsonObjectRequest sr = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("PUNCH_RESPONSE", response.toString());
						// The parsed map is looked up by city name, not id. If that name is
						// absent, the LocationAdapter receives null.
						Map<String, List<CityEntity>> map = new LocationParser()
								.parseJSONRespone(response);
						LocationAdapter mAdapter = new LocationAdapter(
								activity, map.get(city.getCityName()),
								locationInterface, null);
						list.setAdapter(mAdapter);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and the nested list keeps whatever adapter it
						// already had.
						Log.v("NETWORK_ERROR", error.getMessage() + "NO NETWORK");
					}
				}) {

			// Volley calls getHeaders when the request is sent. The city travels in a parent
			// header rather than in the URL, along with the app version code.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				 HashMap<String, String> headers = new HashMap<String, String>();
				String parent = createParentString(city);
				Log.e("PUNCH_PARAM", parent);
				headers.put("parent", parent);
				headers.put("app_version",
						GlobalMethod.getAppVersionCode(activity));
				return headers;
			}
		};
		requestQueue.add(sr);
	}

	/**
	 * Builds the JSON text by hand and drops the trailing comma before closing the array. For city
	 * id 12 and group g it returns {"parent_locations": [ {"id": "12","group": "g"}]}.
	 */
	private String createParentString(CityEntity c) {

		StringBuffer sb = new StringBuffer("{\"parent_locations\": [ ");

		String s = "{\"id\": \"" + c.getCityId() + "\",\"group\": \""
				+ c.getCityGroup() + "\"},";
		sb.append(s);
		String finalS = sb.substring(0, sb.length() - 1);
		return finalS + "]" + "}";

	}

	static class ViewHolder {
		TextView text;
		ImageView check;
		ListView list;

	}

}
