/*
 * Parses the system configuration response into a SystemEntity, taking fields from the first
 * "result" entry via optString. As a side effect, it replaces the shared GlobalVariable.POINTS_MAP
 * with the point values from points_config. UserDeviceParser later reads the "welcome" points from
 * that map, so this parse has to run before it.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PuncBaseUrls {

	public SystemEntity parseJSONRespone(JSONObject response) {

		JSONObject responseData = null;
		SystemEntity systemPunch = new SystemEntity();
		try {
			responseData = response.getJSONArray("result")
					.getJSONObject(0);
			systemPunch.setId(responseData.optString("id"));
			systemPunch.setrId(responseData.optString("@rid"));
			systemPunch.setUserBaseUrl(responseData.optString("user_base_url"));
			systemPunch.setUpdateMandatory(responseData
					.optString("update_mandate"));
			systemPunch.setrClass(responseData.optString("@class"));
			// Without a "terms" object the conditions are empty.
			JSONObject terms = responseData.optJSONObject("terms");
			String termsData = terms == null ? "" : terms.optString(
					"conditions");
			systemPunch.setTermsCondition(termsData);
			systemPunch.setTcUrl(responseData.optString("termsandconditions"));
			systemPunch.setPostBaseUrl(responseData.optString("posts_base_url"));
			systemPunch.setGroup(responseData.optString("group"));
			systemPunch.setUpdateAvailable(responseData
					.optString("update_availabe"));
			// points_config and each of its eight keys are required and read with getString. The
			// map is replaced before any put, so a missing key throws and leaves the map holding
			// only the values stored before that key. The entity fields set earlier stay set.
			JSONObject obj=responseData.getJSONObject("points_config");
			GlobalVariable.POINTS_MAP=new HashMap<String, String>();
			GlobalVariable.POINTS_MAP.put("welcome", obj.getString("welcome"));
			GlobalVariable.POINTS_MAP.put("profile_complete", obj.getString("profile_complete"));
			GlobalVariable.POINTS_MAP.put("photo_upload", obj.getString("photo_upload"));
			GlobalVariable.POINTS_MAP.put("photo_share", obj.getString("photo_share"));
			GlobalVariable.POINTS_MAP.put("reaction_point_user", obj.getString("reaction_point_user"));
			GlobalVariable.POINTS_MAP.put("reaction_point_owner", obj.getString("reaction_point_owner"));
			GlobalVariable.POINTS_MAP.put("system_accessed", obj.getString("system_accessed"));
			GlobalVariable.POINTS_MAP.put("invite_friend", obj.getString("invite_friend"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return systemPunch;
	}

}
