// Stand-in for the old Facebook Android SDK Util (com.facebook.android): parseJson reads a Graph answer.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.optString("error"));
		return json;
	}
}
