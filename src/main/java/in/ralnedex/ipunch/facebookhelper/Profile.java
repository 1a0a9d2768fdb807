/*
 * Wraps the graph object of a Facebook SDK Response as a key-to-value map and exposes profile
 * fields from it. Every getter looks up one fixed key and returns the value as text, or null when
 * the key is absent or its value is null. When create gets a null response, responseMap stays
 * null.
 */
package in.ralnedex.ipunch.facebookhelper;

import android.util.Log;

import com.facebook.Response;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.facebook.model.GraphObject;

import java.util.Map;

import org.json.JSONException;

public class Profile {

	private Map<String, Object> responseMap;

	private Profile(Response response) {
		if (response != null) {
			GraphObject graphObject = response.getGraphObject();
			// The map is read once here and shared by every getter afterwards.
			responseMap = graphObject.asMap();
			Log.i("FbLogin", "Response Map KeySet - " + responseMap.keySet());
		}
	}

	public static Profile create(Response response) {

		return new Profile(response);

	}

	public String getId() {

		return responseMap.get("id") != null ? responseMap.get("id").toString() : null;
	}

	public String getName() {

		return responseMap.get("name") != null ? responseMap.get("name").toString() : null;
	}

	public String getFirstName() {

		return responseMap.get("first_name") != null ? responseMap.get("first_name").toString() : null;
	}

	public String getMiddleName() {

		return responseMap.get("middle_name") != null ? responseMap.get("middle_name").toString() : null;
	}

	public String getLastName() {

		return responseMap.get("last_name") != null ? responseMap.get("last_name").toString() : null;
	}

	public String getGender() {
		return responseMap.get("gender") != null ? responseMap.get("gender").toString() : null;

	}

	public String getLocale() {

		return responseMap.get("locale") != null ? String.valueOf(responseMap.get("locale")) : null;
	}

	public String getEmail() {

		return responseMap.get("email") != null ? responseMap.get("email").toString() : null;
	}

	public String getLocation() {

		return responseMap.get("location") != null ? String.valueOf(responseMap.get("location")) : null;
	}

	public String getHomeTown() {
		// Stays null if parsing fails, because both caught exceptions only print their stack
		// trace.
		String homeTown = null;
		try {
			// Concatenating with an empty string turns the stored hometown value, or an absent
			// one, into text. That text is parsed as JSON, and its "name" member is returned.
			homeTown = Util.parseJson("" + responseMap.get("hometown")).getString("name");
		} catch (FacebookError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeTown;
	}
}
