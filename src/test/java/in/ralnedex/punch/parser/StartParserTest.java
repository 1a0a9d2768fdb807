/*
 * Covers the start-up parsers, which write their results into static GlobalVariable fields and
 * shared preferences instead of only returning them. PuncBaseUrls reads the first "result" entry
 * into a SystemEntity and fills POINTS_MAP from points_config. UserDeviceParser then sets the user
 * id and point totals and stores the group and name in the default preferences. GamingLogicParser
 * merges a JSON text into POINTS_MAP. Because these statics are shared, two tests replace
 * POINTS_MAP with a new map before parsing.
 */
package in.ralnedex.punch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;

import in.ralnedex.punch.entity.SystemEntity;
import in.ralnedex.punch.util.GlobalVariable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: base URLs and points from "system", the device's user, and the points table of
 * assets/gaming_logic.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StartParserTest {

	/**
	 * These are the eight point keys that both the server config and the bundled asset must
	 * supply.
	 */
	static final String[] KEYS = { "welcome", "profile_complete", "photo_upload", "photo_share",
			"reaction_point_user", "reaction_point_owner", "system_accessed", "invite_friend" };

	@Test
	public void systemGivesBaseUrlsAndPointsThenANewDeviceGetsTheWelcomePoints() throws Exception {
		StringBuilder points = new StringBuilder();
		// Each pair is appended with a leading comma, which substring(1) drops below; welcome gets
		// 10 and every other key gets 1.
		for (String key : KEYS)
			points.append(",\"").append(key).append("\":\"").append(key.equals("welcome") ? "10" : "1").append("\"");
		SystemEntity system = new PuncBaseUrls().parseJSONRespone(new JSONObject(
				"{\"result\":[{\"user_base_url\":\"http://u/\",\"posts_base_url\":\"http://p/\","
						+ "\"terms\":{\"conditions\":\"ok\"},\"points_config\":{" + points.substring(1) + "}}]}"));
		assertEquals("http://u/", system.getUserBaseUrl());
		assertEquals("http://p/", system.getPostBaseUrl());
		// Eight keys sent give eight map entries.
		assertEquals(8, GlobalVariable.POINTS_MAP.size());

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		new UserDeviceParser().parseJSONRespone(activity, new JSONObject(
				"{\"message\":{\"existing\":\"no\",\"status\":\"ok\"},\"result\":[{\"id\":\"1\",\"group\":\"9\"}]}"));
		assertEquals("1", GlobalVariable.PUNCH_USER_ID);
		// With existing set to "no", the new user is credited the welcome points, 10 here, and
		// ends with 50 available for this input.
		assertEquals(10, GlobalVariable.ACQUIRED_PUNCH_POINTS);
		assertEquals(50, GlobalVariable.AVAILABLE_PUNCH_POINTS);
		assertEquals("9", PreferenceManager.getDefaultSharedPreferences(activity).getString("PUNCH_USERGROUP", null));
	}

	@Test
	public void gamingLogicAssetFillsTheEightKeys() throws Exception {
		// The asset is the one bundled with the app, read whole through the \\A delimiter.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("gaming_logic.json");
		GlobalVariable.POINTS_MAP = new HashMap<String, String>();
		new GamingLogicParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());

		// parseInt throws on a missing or non-numeric value, so the loop fails the test unless
		// every key holds an integer.
		for (String key : KEYS)
			Integer.parseInt(GlobalVariable.POINTS_MAP.get(key));
	}

	@Test
	public void gamingLogicKeepsValuesItLacksAndIgnoresNullOrMalformedJson() {
		// A fresh map keeps values left by other tests out of this one.
		GlobalVariable.POINTS_MAP = new HashMap<String, String>();
		GlobalVariable.POINTS_MAP.put("welcome", "10");
		// Only keys present in the text are written, so welcome stays at 10 and photo_share is
		// added.
		new GamingLogicParser().parse("{\"photo_share\":\"5\"}");
		// A null text and a truncated object must neither throw nor change the map.
		new GamingLogicParser().parse(null);
		new GamingLogicParser().parse("{\"welcome\":");

		assertEquals("10", GlobalVariable.POINTS_MAP.get("welcome"));
		assertEquals("5", GlobalVariable.POINTS_MAP.get("photo_share"));
		assertNull(GlobalVariable.POINTS_MAP.get("invite_friend"));
	}

	@Test
	public void systemWithoutTermsAndAReturningUserWithoutRewardPointsStillParse() throws Exception {
		SystemEntity system = new PuncBaseUrls().parseJSONRespone(new JSONObject(
				"{\"result\":[{\"posts_base_url\":\"http://p/\",\"points_config\":{}}]}"));
		// A missing terms object gives an empty string, not null.
		assertEquals("", system.getTermsCondition());
		assertEquals("http://p/", system.getPostBaseUrl());

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		new UserDeviceParser().parseJSONRespone(activity, new JSONObject(
				"{\"message\":{\"existing\":\"yes\"},\"result\":[{\"id\":\"2\",\"name\":\"Asha\"}]}"));
		// A returning user, with existing set to "yes" and no reward points in the reply, gets
		// zero available points.
		assertEquals(0, GlobalVariable.AVAILABLE_PUNCH_POINTS);
		// The user name from the reply is stored in the default preferences under PUNCH_USERNAME.
		assertEquals("Asha", PreferenceManager.getDefaultSharedPreferences(activity).getString("PUNCH_USERNAME", null));
	}
}
