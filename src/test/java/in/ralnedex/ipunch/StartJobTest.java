/*
 * Covers a new user's first start and the pages of the first-time preferences dialog, run against
 * the backend replacement with a GPS fix that HostGeocoder turns into a place. The first test goes
 * from the splash to the terms page, then to the main screen with the preferences dialog; it saves
 * a city and a category, checks the server's follows over plain HTTP, and starts again to land in
 * MY WORLD. The second hosts the dialog's city and category pages alone in a bare activity, first
 * against TestBackend.fake with failing or thin answers, then against the real backend. Helpers
 * find list rows by their name text, read the page indicator from its drawn line colors, and start
 * the splash to capture where it goes.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.fragmnets.FirstTimeUserCategoryFragment;
import in.ralnedex.punch.fragmnets.FirstTimeUserCityFragment;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;
import in.ralnedex.punch.util.GlobalVariable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash, the terms page and the first-time preferences dialog; MY WORLD on the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class StartJobTest {

	@Test
	public void firstUseSavesPreferencesThenStartsInMyWorld() throws Exception {
		// another user's posts, one outside the cities and categories followed below; the global
		// page caches both
		TimelineTest.myWorld("358240051111200");
		TimelineTest.post("9", "11", "delhi politics");
		TimelineTest.post("8", "8", "mumbai trees");
		// Clears the flag that myWorld set for the earlier user, so the splash treats this phone
		// as a first start and opens the terms page.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		// start returns the one running backend; base is used to check the URLs that the app
		// loads.
		String base = TestBackend.start().baseUrl();
		TestBackend.newDevice("358240051111201");
		// The preferences dialog waits for a fix; the geocoder shadow then places this one in
		// Bangalore.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.93);
		fix.setLongitude(77.62);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// For a first start the splash leads to the terms page.
		Activity license = Robolectric.buildActivity(LicenseActivity.class, splash()).setup().get();
		assertEquals(base + "termsandconditions",
				shadowOf((WebView) license.findViewById(R.id.license_web)).getLastLoadedUrl());
		license.findViewById(R.id.next).performClick();
		FirstMainPageActivity page = Robolectric.buildActivity(FirstMainPageActivity.class,
				shadowOf(license).getNextStartedActivity()).setup().get();
		// The dialog fragment is added only after the main screen has started, so its tag is
		// awaited.
		TestBackend.await(() -> page.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		Dialog dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();

		// the line indicator follows the pages; the geocoded city and its area are preselected
		View indicator = dialog.findViewById(R.id.first_preference_indicator);
		// markedLine gives the position of the highlighted line, which follows the pager: 0 on the
		// first page, 1 after moving to the second.
		assertEquals(0, markedLine(indicator));
		((ViewPager) dialog.findViewById(R.id.first_preference_pager)).setCurrentItem(1);
		assertEquals(1, markedLine(indicator));
		ListView cities = (ListView) dialog.findViewById(R.id.location_layout);
		// The two selected locations are the geocoded city and its area, checked below as
		// Bangalore and Koramangala.
		TestBackend.await(() -> FirstMainPageActivity.selectedLocation.size() == 2 && cities.getChildCount() > 0);
		// A preselected row carries the tag "selected" on its name view.
		assertEquals("selected", row(cities, "Bangalore").findViewById(R.id.city_name).getTag());
		row(cities, "Mumbai").performClick();
		View save = dialog.findViewById(R.id.first_time_save);
		save.performClick();
		// A city alone is not enough: saving without a category only shows a toast and keeps the
		// dialog.
		assertEquals("Select minimum one category", ShadowToast.getTextOfLatestToast());
		ListView categories = (ListView) dialog.findViewById(R.id.category_grid);
		TestBackend.await(() -> categories.getChildCount() > 0);
		row(categories, "Civic Issues").performClick();
		save.performClick();
		// The saved flag is what sends later starts straight to MY WORLD.
		TestBackend.await(() -> PreferenceManager.getDefaultSharedPreferences(page)
				.getBoolean("PUNCH_ISPREFSAVED", false));
		assertEquals("Preferences saved successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		String user = GlobalVariable.PUNCH_USER_ID, group = GlobalVariable.PUNCH_USER_GROUP;
		// Reads back from the server, not from the app, what the user now follows.
		String locations = follows(base, user, group, "location");
		assertTrue(locations, locations.contains("Bangalore") && locations.contains("Koramangala")
				&& locations.contains("Mumbai"));
		assertTrue(follows(base, user, group, "category").contains("Civic Issues"));

		// With the flag set, the splash now opens the main screen directly.
		Intent world = splash();
		assertEquals(FirstMainPageActivity.class.getName(), world.getComponent().getClassName());
		Activity myWorld = Robolectric.buildActivity(FirstMainPageActivity.class, world).setup().get();
		assertEquals("MY WORLD", ((TextView) myWorld.findViewById(R.id.timeline_heading)).getText().toString());
		assertEquals(user, world.getStringExtra("id"));

		// the cached global page is not MY WORLD: it shows the server's MY WORLD, and no "No punches yet"
		List<String> server = new ArrayList<String>();
		// The server's first page of MY WORLD for this user, ten posts at most.
		for (MyWorldPost p : PostDetailsTest.timeline(10))
			server.add(p.getPostCaption());
		// At least one of the other user's posts is on the server's MY WORLD.
		assertTrue(server.contains("mumbai trees"));
		// TimelineTest.await also advances the clock, so the list's scrolling settles while the
		// answers arrive.
		TimelineTest.await(() -> TestBackend.answered() && TimelineTest.rows(myWorld) > 0);
		// Same posts in the same order as the server, so no cached global post is mixed in.
		assertEquals(server, TimelineTest.captions(myWorld));
		assertFalse(myWorld.findViewById(R.id.no_data).isShown());
	}

	/** Starts the launcher and answers the screen it opens. */
	private static Intent splash() {
		Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
		// peek leaves the request in place; get then takes it off the shadow's queue.
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Searches only the rows that the list has laid out, by their city_name text; category rows
	 * use the same id.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.city_name);
			if (t.getText().toString().equals(name))
				return list.getChildAt(i);
		}
		// A missing row fails the test with the name that was sought.
		throw new AssertionError("no row " + name);
	}

	private static int markedLine(View indicator) {
		final List<Integer> colors = new ArrayList<Integer>();
		// Draws the indicator into a Canvas without a bitmap that only records each drawLine's
		// paint color, in drawing order.
		indicator.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		// The index of the first line in the BACKGROUND color is the marked page; -1 if no line is
		// drawn in it.
		return colors.indexOf(indicator.getResources().getColor(R.color.BACKGROUND));
	}

	private static String follows(String base, String id, String group, String type) throws Exception {
		// The follow query is a GET whose id, group and preference type go in request headers.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "user/follow").openConnection();
		c.setRequestProperty("id", id);
		c.setRequestProperty("group", group);
		c.setRequestProperty("preferences", type);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void firstTimePagesWithFailedAnswersOrACityWithoutAreasThenARowClick() throws Exception {
		String base = TestBackend.start().baseUrl();
		HashMap<String, String> answers = new HashMap<String, String>();
		// With an empty map the fake answers every request with status 500 and "{}".
		HttpServer server = TestBackend.fake(answers);
		final List<String> picked = new ArrayList<String>();
		// Records picked city names in order; remove drops the first equal name.
		SelectedLocationInterface places = new SelectedLocationInterface() {
			public void addLocation(CityEntity c) {
				picked.add(c.getCityName());
			}

			public void removeLocation(CityEntity c) {
				picked.remove(c.getCityName());
			}
		};
		try {
			// Points the app at the fake; the finally block restores the address so later steps
			// reach the real backend.
			GlobalVariable.PUNCH_POST_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// both lists fail: no spinner is left
			Activity a = host(FirstTimeUserCityFragment.newInstance("Bangalore", "Koramangala, Bangalore", places));
			// Hosted in the same activity, so both pages' spinners are checked on one screen.
			host(FirstTimeUserCategoryFragment.newInstance(null), a);
			TestBackend.await(TestBackend::answered);
			assertEquals(View.GONE, a.findViewById(R.id.location_progress).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.category_progress).getVisibility());
			// the city's areas: no group for it, then an empty one
			answers.put("GET /location", "{\"result\":[{\"id\":\"4\",\"group\":\"28\",\"location_name\":\"Bangalore\"}]}");
			answers.put("GET /location/units/groupby/true", "{\"locations\":[]}");
			host(FirstTimeUserCityFragment.newInstance("Bangalore", "Koramangala, Bangalore", places));
			TestBackend.await(TestBackend::answered);
			// Now a group for the city, but with no units.
			answers.put("GET /location/units/groupby/true", "{\"locations\":[{\"name\":\"Bangalore\",\"units\":[]}]}");
			host(FirstTimeUserCityFragment.newInstance("Bangalore", "Koramangala, Bangalore", places));
			TestBackend.await(TestBackend::answered);
			// Neither the failures nor the thin answers preselect anything.
			assertTrue(picked.isEmpty());
		} finally {
			server.stop(0);
			GlobalVariable.PUNCH_POST_BASE_URL = base;
		}

		// a row click picks the row's city; the preselected area stays
		final ListView cities = (ListView) host(FirstTimeUserCityFragment.newInstance("Bangalore",
				"Koramangala, Bangalore", places)).findViewById(R.id.location_layout);
		// Against the real backend the area and the city are preselected, and three city rows are
		// laid out.
		TestBackend.await(() -> picked.size() == 2 && cities.getChildCount() == 3 && TestBackend.answered());
		// Row 1 adds Mumbai after the preselected Koramangala and Bangalore.
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		assertEquals(Arrays.asList("Koramangala", "Bangalore", "Mumbai"), picked);
	}

	/**
	 * Adds the fragment to the given activity, or to a new bare FragmentActivity when none is
	 * passed.
	 */
	private static Activity host(Fragment page, Activity... in) {
		FragmentActivity a = in.length > 0 ? (FragmentActivity) in[0]
				: Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Executes the transaction at once, so the fragment's views exist when the activity is
		// returned.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}
}
