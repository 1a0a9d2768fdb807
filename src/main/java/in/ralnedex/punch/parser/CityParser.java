package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds city entities from the "result" array, in server order.
 */
public class CityParser {

	/**
	 * Never returns null: a JSON error keeps the entries already added.
	 */
	public List<CityEntity> parseJSONRespone(JSONObject response) {

		List<CityEntity> cities = new ArrayList<CityEntity>();
		try {
			// A missing result array yields an empty list.
			JSONArray entries = response.getJSONArray("result");
			for (int count = 0; count < entries.length(); count++)
			{
				JSONObject anEntry = entries.getJSONObject(count);
				CityEntity c = new CityEntity();
				// optString does not throw for a missing key. Only a non-object entry ends the
				// loop early, keeping the cities added before it.
				c.setCityId(anEntry.optString("id"));
				c.setCityGroup(anEntry.optString("group"));
				c.setCityName(anEntry.optString("location_name"));
				c.setInSystemHasLocation(anEntry.optString("in_system_has_location"));
				cities.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}

}
