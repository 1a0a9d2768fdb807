/*
 * Profile and follow tests with two users. One is created directly on the test backend through
 * call, which looks up a user by device id with addflag and then names it. The other is the app's
 * own user, registered by newPhone through the splash screen. Follow links are posted straight to
 * the server to set up state, then the profile screens are driven and checked against it.
 * newPhone, logIn and call are static and not private, so other test classes can reach them. The
 * user base URL is global state, so the test that swaps it restores it at the end.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.ralnedex.punch.util.GlobalVariable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile and another user's: Bea (another phone) follows me; logged out I cannot follow her;
 * after logging in I follow her, my profile's tabs show the server's lists, and I unfollow her
 * from my followers tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void followAndUnfollowShowOnBothProfiles() throws Exception {
		TestBackend.start();
		// With addflag, the user search by device network id returns the user in result[0], whose
		// id and group are used in every later call about her.
		JSONObject bea = call("GET", "user", null, "searchtype", "network", "network_name", "device",
				"network_id", "358240051000901", "addflag", "true").getJSONArray("result").getJSONObject(0);
		String beaId = bea.getString("id"), beaGroup = bea.getString("group");
		// Naming the other user gives her profile the upper-cased name checked below.
		call("POST", "user/networks", new JSONObject().put("id", beaId).put("group", beaGroup)
				.put("name", "Bea Rao").put("email", "bea@example.org"));

		FirstMainPageActivity main = newPhone("358240051000902");
		// The other user's follow list gets the app's user. So my profile later shows 1 follower
		// and 0 following.
		call("POST", "user/follow", new JSONObject().put("id", beaId).put("group", beaGroup).put("preferences",
				"{\"follow\":[{\"id\":\"" + GlobalVariable.PUNCH_USER_ID + "\",\"group\":\""
						+ GlobalVariable.PUNCH_USER_GROUP + "\",\"type\":\"user\"}]}"));

		OtherUserProfileActivity other = Robolectric.buildActivity(OtherUserProfileActivity.class,
				new Intent().putExtra("id", beaId).putExtra("group", beaGroup)).setup().get();
		TextView follow = other.findViewById(R.id.user_follow);
		TestBackend.await(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals("BEA RAO", ((TextView) other.findViewById(R.id.myprofile_user_name)).getText().toString());
		follow.performClick();
		// Logged out, follow only shows the sync toast and the label stays FOLLOW.
		assertEquals("Sync Your Proile To Complete This Action", ShadowToast.getTextOfLatestToast());
		assertEquals("FOLLOW", follow.getText().toString());

		logIn(main, "Me Too");
		main.findViewById(R.id.user_name_list).performClick();
		TestBackend.await(() -> "1".equals(text(main, R.id.my_profile_follower_count)));
		TextView following = main.findViewById(R.id.my_profile_following_count);
		assertEquals("0", following.getText().toString());
		assertEquals("150", text(main, R.id.myprofile_user_reward));

		// The label flips to UNFOLLOW at once, before the server's success toast arrives.
		follow.performClick();
		assertEquals("UNFOLLOW", follow.getText().toString());
		TestBackend.await(() -> "Followed Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The punches entry on her profile opens her timeline as a reactions search.
		other.findViewById(R.id.myprofile_user_punchs).performClick();
		Intent punches = shadowOf(other).getNextStartedActivity();
		assertEquals(OtherUserTimelineActivity.class.getName(), punches.getComponent().getClassName());
		assertEquals("reactions", punches.getStringExtra("searchtype"));
		assertEquals(beaId, punches.getStringExtra("id"));

		// Back on my profile the tabs fetch the lists again.
		main.findViewById(R.id.following).performClick();
		// The following count goes from 0 to 1 once the tab fetches the list again.
		TestBackend.await(() -> "1".equals(following.getText().toString()));
		ListView list = main.findViewById(R.id.my_profile_tab_list);
		Object followingTab = list.getAdapter();
		main.findViewById(R.id.follower).performClick();
		// Adapters are compared by identity, so the wait ends only when the follower tab installs
		// a new adapter.
		TestBackend.await(() -> list.getAdapter() != followingTab);
		assertEquals("UNFOLLOW", rowLabel(list));
		// Unfollowing from the follower row flips its label and drops the following count to 0
		// straight away. It also logs an UnFollowUser tracker hit, before the success toast.
		list.getChildAt(0).findViewById(R.id.unfollow_user).performClick();
		assertEquals("FOLLOW", rowLabel(list));
		List<LogItem> hits = ShadowLog.getLogsForTag("EasyTracker");
		assertTrue(hits.get(hits.size() - 1).msg.contains("UnFollowUser"));
		assertEquals("0", following.getText().toString());
		TestBackend.await(() -> "UnFollowed Successfully".equals(ShadowToast.getTextOfLatestToast()));

		// A new profile screen reads the follow state from the server, so FOLLOW here shows the
		// unfollow was stored.
		OtherUserProfileActivity again = Robolectric.buildActivity(OtherUserProfileActivity.class,
				new Intent().putExtra("id", beaId).putExtra("group", beaGroup)).setup().get();
		TextView followAgain = again.findViewById(R.id.user_follow);
		TestBackend.await(() -> followAgain.getVisibility() == View.VISIBLE);
		assertEquals("FOLLOW", followAgain.getText().toString());
	}

	@Test
	public void aTappedRowOpensThatProfileAndALeftProfileLoadsQuietly() throws Exception {
		TestBackend.start();
		JSONObject bea = call("GET", "user", null, "searchtype", "network", "network_name", "device",
				"network_id", "358240051000907", "addflag", "true").getJSONArray("result").getJSONObject(0);
		String beaId = bea.getString("id"), beaGroup = bea.getString("group");
		call("POST", "user/networks", new JSONObject().put("id", beaId).put("group", beaGroup)
				.put("name", "Bea Rao").put("email", "bea@example.org"));
		FirstMainPageActivity main = newPhone("358240051000908");
		logIn(main, "Tara Das");
		// Follow entries for each user, posted both ways, so the following and follower tabs each
		// list the other user.
		String me = "{\"id\":\"" + GlobalVariable.PUNCH_USER_ID + "\",\"group\":\"" + GlobalVariable.PUNCH_USER_GROUP
				+ "\",\"type\":\"user\"}", her = "{\"id\":\"" + beaId + "\",\"group\":\"" + beaGroup + "\",\"type\":\"user\"}";
		call("POST", "user/follow", new JSONObject().put("id", beaId).put("group", beaGroup)
				.put("preferences", "{\"follow\":[" + me + "]}"));
		call("POST", "user/follow", new JSONObject().put("id", GlobalVariable.PUNCH_USER_ID)
				.put("group", GlobalVariable.PUNCH_USER_GROUP).put("preferences", "{\"follow\":[" + her + "]}"));

		main.findViewById(R.id.user_name_list).performClick();
		TestBackend.await(() -> "1".equals(text(main, R.id.my_profile_following_count)));
		ListView list = main.findViewById(R.id.my_profile_tab_list);
		// For each tab: wait for its new adapter and build its rows. Earlier started intents are
		// cleared so getNextStartedActivity returns the one from the row tap.
		for (int tab : new int[] { R.id.following, R.id.follower }) {
			Object shown = list.getAdapter();
			main.findViewById(tab).performClick();
			TestBackend.await(() -> list.getAdapter() != shown);
			shadowOf(list).populateItems();
			shadowOf(main).clearNextStartedActivities();
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent profile = shadowOf(main).getNextStartedActivity();
			assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals(beaId, profile.getStringExtra("id"));
		}

		// the app is closed before the profile's answer, or its failure, comes
		String base = GlobalVariable.PUNCH_USER_BASE_URL;
		// Two runs: one sends the profile request to the real backend, the other to a local port
		// where nothing is expected to listen. Each screen is torn down right after the click and
		// the fragment transaction flush.
		for (String address : new String[] { base, "http://127.0.0.1:1/" }) {
			ActivityController<FirstMainPageActivity> closed = Robolectric.buildActivity(FirstMainPageActivity.class,
					main.getIntent()).setup();
			// Waiting here keeps the requests made while the screen sets up apart from the profile
			// request sent after the address changes.
			TestBackend.await(TestBackend::answered);
			GlobalVariable.PUNCH_USER_BASE_URL = address;
			closed.get().findViewById(R.id.user_name_list).performClick();
			closed.get().getSupportFragmentManager().executePendingTransactions();
			closed.pause().stop().destroy();
			TestBackend.await(TestBackend::answered);
		}
		// Restored because the base URL is global and read by the tests that follow.
		GlobalVariable.PUNCH_USER_BASE_URL = base;
	}

	/** A new phone opens the app: the splash registers it, then MY PUNCHES opens with the menu. */
	public static FirstMainPageActivity newPhone(String deviceId) {
		// The backend is started before the device id is set. The splash then registers that
		// device and fills the global user id and group used in the intent below.
		TestBackend.start();
		TestBackend.newDevice(deviceId);
		NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
		TestBackend.await(splash::isFinishing);
		return Robolectric.buildActivity(FirstMainPageActivity.class, new Intent()
				.putExtra("searchtype", "myreaction").putExtra("id", GlobalVariable.PUNCH_USER_ID)
				.putExtra("group", GlobalVariable.PUNCH_USER_GROUP).putExtra("name", "MY PUNCHES")).setup().get();
	}

	/** Logs in with the menu's Facebook button and the sign-in dialog. */
	public static void logIn(FirstMainPageActivity main, String name) {
		main.findViewById(R.id.fb_login).performClick();
		CreatePostTest.signIn(name, name.replace(' ', '.') + "@example.org", "");
		// Login counts as done only when the global user name equals the given name.
		TestBackend.await(() -> name.equals(GlobalVariable.userName));
	}

	private static String text(FirstMainPageActivity a, int id) {
		TextView view = a.findViewById(id);
		// Gives null rather than throwing while the view is not in the current layout, so awaits
		// can read it before the profile shows.
		return view == null ? null : view.getText().toString();
	}

	private static String rowLabel(ListView list) {
		// populateItems makes the list create its row views; before that, getChildAt(0) would be
		// null.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(0).findViewById(R.id.unfollow_user)).getText().toString();
	}

	/** Another phone talking to the backend replacement directly. */
	static JSONObject call(String method, String path, JSONObject body, String... headers) throws Exception {
		// start() returns the backend, whose base URL prefixes the path; headers come as name and
		// value pairs.
		HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.start().baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The whole response is read as UTF-8 and parsed as one JSON object; an error status makes
		// getInputStream throw.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void aFollowerTappedOnMyProfileScreenOpensTheirProfile() throws Exception {
		// Nothing starts the backend explicitly in this test; call starts it through
		// TestBackend.start before the first request.
		JSONObject cy = call("GET", "user", null, "searchtype", "network", "network_name", "device",
				"network_id", "358240051000903", "addflag", "true").getJSONArray("result").getJSONObject(0);
		call("POST", "user/networks", new JSONObject().put("id", cy.getString("id")).put("group", cy.getString("group"))
				.put("name", "Cy Das").put("email", "cy@example.org"));
		newPhone("358240051000904");
		call("POST", "user/follow", new JSONObject().put("id", cy.getString("id")).put("group", cy.getString("group"))
				.put("preferences", "{\"follow\":[{\"id\":\"" + GlobalVariable.PUNCH_USER_ID + "\",\"group\":\""
						+ GlobalVariable.PUNCH_USER_GROUP + "\",\"type\":\"user\"}]}"));

		// my own profile on this screen; the tapped follower's profile comes to it as a new intent
		ActivityController<OtherUserProfileActivity> c = Robolectric.buildActivity(OtherUserProfileActivity.class,
				new Intent().putExtra("id", GlobalVariable.PUNCH_USER_ID).putExtra("group", GlobalVariable.PUNCH_USER_GROUP)).setup();
		// Opened on my own id. The follower tap's started intent is fed back with newIntent, so
		// this same screen switches to that user.
		OtherUserProfileActivity screen = c.get();
		TextView followers = screen.findViewById(R.id.my_profile_follower_count);
		TestBackend.await(() -> "1".equals(followers.getText().toString()));
		screen.findViewById(R.id.follower).performClick();
		ListView list = screen.findViewById(R.id.my_profile_tab_list);
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		c.newIntent(shadowOf(screen).getNextStartedActivity());
		TextView follow = screen.findViewById(R.id.user_follow);
		TestBackend.await(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals("CY DAS", ((TextView) screen.findViewById(R.id.myprofile_user_name)).getText().toString());
		assertEquals("FOLLOW", follow.getText().toString());
	}
}
