package in.ralnedex.punch.parser;

import in.ralnedex.punch.util.GlobalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the points table of assets/gaming_logic.json, an object with the keys of the system's
 * points_config, into the global points map.
 */
public class GamingLogicParser {

	private static final String[] KEYS = { "welcome", "profile_complete", "photo_upload",
			"photo_share", "reaction_point_user", "reaction_point_owner", "system_accessed",
			"invite_friend" };

	/**
	 * A null or malformed json changes nothing; a key missing from it keeps its current value.
	 */
	public void parse(String json) {
		if (json == null)
			return;
		try {
			JSONObject obj = new JSONObject(json);
			// Only the eight names in KEYS are read; other keys in the file are ignored.
			for (String key : KEYS) {
				if (obj.has(key))
					GlobalVariable.POINTS_MAP.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
