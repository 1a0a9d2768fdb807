/*
 * Reads a login response's status string and, as a side effect, updates the point and title fields
 * in GlobalVariable.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.util.GlobalVariable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser {

	public String parseJSONRespone(JSONObject response) {
		
		String message = "";
		try {
			JSONObject messageObj = response.getJSONObject("message");
			message = messageObj.optString("status");
			// The steps run in order, so if "reward_points" is missing, the acquired sum may
			// already be set while the title stays unchanged, and the status is still returned.
			if(response.has("points_acquired"))
				GlobalVariable.ACQUIRED_PUNCH_POINTS = response.getJSONObject("points_acquired").optInt("sum");
			GlobalVariable.AVAILABLE_PUNCH_POINTS = Integer.parseInt(response.getString("reward_points"));
			GlobalVariable.PUNCH_TITLE = response.optString("level_title");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;

	}

}
