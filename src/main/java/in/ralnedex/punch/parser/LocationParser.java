/*
 * Groups a JSON "locations" array into a map from each entry's "name" to a list of CityEntity
 * built from that entry's "units" array. Unit fields are copied with optString, so missing keys
 * become empty strings.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.CityEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {

	public Map<String, List<CityEntity>> parseJSONRespone(JSONObject response) {
		
		// Stays null if "locations" is missing, because the map is only created after that lookup
		// succeeds.
		Map<String, List<CityEntity>> map = null;
		try {
			JSONArray entries = response.getJSONArray("locations");
			map = new HashMap<String, List<CityEntity>>();
			for (int count = 0; count < entries.length(); count++) 
			{
				JSONObject anEntry = entries.getJSONObject(count);
				
				anEntry.optString("id");
				anEntry.optString("group");
				String name = anEntry.optString("name");
				List<CityEntity> locations = null;
				// An entry without "units" is stored with a null list, not an empty one.
				if (anEntry.has("units")) 
				{
					JSONArray units = anEntry.getJSONArray("units");
					locations = new ArrayList<CityEntity>();
					for (int i = 0; i < units.length(); i++) 
					{
						JSONObject u = units.getJSONObject(i);
						CityEntity c = new CityEntity();
						c.setCityGroup(u.optString("group"));
						c.setCityId(u.optString("id"));
						c.setCityName(u.optString("location_name"));
						c.setInSystemHasLocation(u.optString("in_system_has_location"));
						locations.add(c);
					}
				}

				// A duplicate name overwrites the earlier entry's list, so only the last one is
				// kept.
				map.put(name, locations);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}

}
