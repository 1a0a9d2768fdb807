// Stand-in for Google Analytics v3 EasyTracker: screens and events go to the log (tag "EasyTracker").
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public void set(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
	}

	/**
	 * Only logs the hit with the set fields merged in, while the real EasyTracker sends it to
	 * Google Analytics.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i(TAG, "send " + hit);
	}
}
