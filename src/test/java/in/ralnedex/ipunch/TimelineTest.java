/*
 * Exercises the timeline list in FirstMainPageActivity and OtherUserTimelineActivity against the
 * backend replacement. myWorld prepares a returning user and returns the splash's MY WORLD intent,
 * and post uploads posts for that user, so each test builds its own data before building screens
 * from that intent. Helpers work on the PullAndLoadListView's inner ListView: rows counts posts
 * without header and footer, captions reads the adapter, row finds a shown row's view, and toEnd
 * and pull scroll and drag as a user does. Several tests stop the app's Volley queue to hold
 * requests back, or point PUNCH_POST_BASE_URL at another server and set it back afterwards. The
 * adapter tests build rows directly from posts made by entry.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.ralnedex.punch.adapter.CategoryAdapter;
import in.ralnedex.punch.adapter.LocationAdapter;
import in.ralnedex.punch.adapter.MyWorldAdapter;
import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.CityEntity;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.PostAuthor;
import in.ralnedex.punch.entity.PostCategory;
import in.ralnedex.punch.entity.PostLocation;
import in.ralnedex.punch.fragmnets.BrowseByCity;
import in.ralnedex.punch.fragmnets.MySearchFragment;
import in.ralnedex.punch.fragmnets.SettingFragments;
import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.interfaces.SelectedCategoryInterface;
import in.ralnedex.punch.interfaces.SelectedLocationInterface;
import in.ralnedex.punch.network.RequestManager;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.PullAndLoadListView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Timelines in FirstMainPageActivity (MY WORLD, global, place, category), load more, the row
 * taps, search and browse, and the preferences that MY WORLD follows.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/** The splash for a returning user; gives the MY WORLD intent that it opens. */
	static Intent myWorld(String device) {
		// Also cancels the previous test's queue, so its late answers stay out of this test.
		TestBackend.start();
		TestBackend.newDevice(device);
		// The saved-preferences flag makes the splash skip the first-time pages.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PUNCH_ISPREFSAVED", true).commit();
		Robolectric.buildActivity(NewSplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// Started activities are recorded on the application's shadow; the array lets the lambda
		// keep the intent it found.
		TestBackend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A post by the current user, sent as UploadService sends it. */
	static void post(String category, String city, String caption) throws Exception {
		File photo = File.createTempFile("shot", ".jpg");
		// The photo file holds just two bytes.
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 });
		HashMap<String, String> f = new HashMap<String, String>();
		// The fields that the upload sends, with the current user taken from GlobalVariable.
		f.put("user_id", GlobalVariable.PUNCH_USER_ID);
		f.put("user_group", GlobalVariable.PUNCH_USER_GROUP);
		f.put("category_id", category);
		f.put("category_group", "12");
		f.put("city_id", city);
		f.put("city_group", "28");
		f.put("caption", caption);
		ImageUtil.uploadImage(photo.getPath(), f);
	}

	/** Waits for the app while the clock runs, so that the list's scroll animations end. */
	static void await(BooleanSupplier done) {
		TestBackend.await(() -> {
			// Each check first moves the main looper's clock 20 ms, so animations and delayed
			// posts progress, while TestBackend.await lets real time pass for the network.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	static ListView list(Activity a) {
		return ((PullAndLoadListView) a.findViewById(R.id.my_world_list)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView l = list(a);
		// Counts posts only: with 10 posts, a header and a footer, getCount is 12 and this gives
		// 10; it is 0 before any adapter is set.
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The captions of the posts that the timeline holds (other tests' posts may be among them). */
	static List<String> captions(Activity a) {
		List<String> c = new ArrayList<String>();
		ListAdapter posts = list(a).getAdapter();
		// Reads the adapter, so posts scrolled out of view count too; items that are not posts are
		// skipped.
		for (int i = 0; posts != null && i < posts.getCount(); i++)
			if (posts.getItem(i) instanceof MyWorldPost)
				c.add(((MyWorldPost) posts.getItem(i)).getPostCaption());
		return c;
	}

	/** The first shown row's view with that id. */
	static TextView row(Activity a, int id) {
		// Only laid-out children are searched, so this is the topmost shown row having that view;
		// null when none has it.
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(id) != null)
				return (TextView) l.getChildAt(i).findViewById(id);
		return null;
	}

	static String heading(Activity a) {
		// Idling applies a pending fragment switch before the heading is read; null when the
		// current screen has no heading.
		shadowOf(Looper.getMainLooper()).idle();
		TextView heading = (TextView) a.findViewById(R.id.timeline_heading);
		return heading == null ? null : heading.getText().toString();
	}

	@Test
	public void myWorldThenCachedAndRefreshedGlobalAndLoadMore() throws Exception {
		Intent intent = myWorld("358240052000001");
		// Twelve posts in one category and city; the first page holds 10 of them.
		for (int i = 1; i <= 12; i++)
			post("7", "4", "post " + i);
		// an empty cache: the first refresh loads the timeline
		final Activity a = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		await(() -> rows(a) == 10);
		// The newest post heads the list.
		assertEquals("post 12", row(a, R.id.caption_myworld_adapter).getText().toString());
		ListView l = list(a);
		// Scrolls one row at a time until load-more fires, that is until the count leaves 10.
		for (int i = 0; i < l.getCount() && rows(a) == 10; i++) {
			l.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		await(() -> rows(a) == 12);

		// the 10 cached posts, then the newer one on top
		post("8", "11", "post 13");
		final Activity b = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		// The 10 cached posts plus the 1 new post make 11.
		await(() -> rows(b) == 11);
		assertEquals("post 13", row(b, R.id.caption_myworld_adapter).getText().toString());

		// A searchtype of "global" opens the global timeline instead of MY WORLD.
		final Activity g = Robolectric.buildActivity(FirstMainPageActivity.class,
				new Intent().putExtra("searchtype", "global")).setup().get();
		await(() -> rows(g) == 10);
		assertEquals("post 13", row(g, R.id.caption_myworld_adapter).getText().toString());
	}

	@Test
	public void rowsSearchAndCitiesOpenTheirTimelines() throws Exception {
		Intent intent = myWorld("358240052000002");
		post("9", "11", "delhi politics");
		final FirstMainPageActivity a = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		await(() -> rows(a) == 1);
		// Tapping a row's category opens that category's timeline in place.
		row(a, R.id.category_myworld_adapter).performClick();
		assertEquals("POLITICS", heading(a));
		await(() -> rows(a) >= 1);
		row(a, R.id.location_myworld_adapter).performClick();
		// A city tap's heading keeps the city name as given.
		assertEquals("New Delhi", heading(a));
		await(() -> rows(a) >= 1);

		a.switchContent(new MySearchFragment());
		shadowOf(Looper.getMainLooper()).idle();
		final ListView categories = (ListView) a.findViewById(R.id.category_grid);
		// The search screen lists 4 categories; row 2 is the politics category.
		await(() -> categories.getChildCount() == 4 && TestBackend.answered());
		categories.performItemClick(categories.getChildAt(2), 2, 2);
		assertEquals("POLITICS", heading(a));
		a.switchContent(new BrowseByCity());
		shadowOf(Looper.getMainLooper()).idle();
		final ListView cities = (ListView) a.findViewById(R.id.category_grid);
		// BrowseByCity reuses the category_grid id for its 3 cities, and its heading is in
		// capitals.
		await(() -> cities.getChildCount() == 3);
		cities.performItemClick(cities.getChildAt(2), 2, 2);
		assertEquals("NEW DELHI", heading(a));
		await(() -> rows(a) >= 1);
		assertEquals("delhi politics", row(a, R.id.caption_myworld_adapter).getText().toString());

		// outside FirstMainPageActivity the row opens it with that timeline
		final OtherUserTimelineActivity o = Robolectric.buildActivity(OtherUserTimelineActivity.class,
				new Intent().putExtra("searchtype", "myreaction").putExtra("id", GlobalVariable.PUNCH_USER_ID)
						.putExtra("group", GlobalVariable.PUNCH_USER_GROUP).putExtra("name", "PUNCHES")).setup().get();
		await(() -> rows(o) == 1);
		row(o, R.id.category_myworld_adapter).performClick();
		// The started intent names the category by type and id, matching the post's category 9.
		Intent next = shadowOf(o).getNextStartedActivity();
		assertEquals(FirstMainPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("category", next.getStringExtra("searchtype"));
		assertEquals("9", next.getStringExtra("id"));
	}

	@Test
	public void myWorldFollowsTheEditedPreferences() throws Exception {
		myWorld("358240052000003");
		post("10", "8", "bandra good deed");
		post("8", "4", "bangalore trees");
		// A second, new user, whose MY WORLD starts empty.
		Intent intent = myWorld("358240052000004");
		final FirstMainPageActivity a = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		await(() -> a.findViewById(R.id.no_data).isShown());

		a.switchContent(new SettingFragments());
		shadowOf(Looper.getMainLooper()).idle();
		final ExpandableListView places = (ExpandableListView) a.findViewById(R.id.location_layout);
		// Three city group rows, loaded once the queue is empty.
		await(() -> places.getChildCount() == 3 && TestBackend.answered());
		View next = ((View) places.getParent()).findViewById(R.id.next);
		next.performClick();
		assertEquals("Please select at-least one Location", ShadowToast.getTextOfLatestToast());
		// Expanding group 1 shows its 2 areas: 3 + 2 = 5 rows.
		places.performItemClick(places.getChildAt(1), 1, 1);
		await(() -> places.getChildCount() == 5 && TestBackend.answered());
		// Picks the area at row 2.
		places.performItemClick(places.getChildAt(2), 2, 0);
		next.performClick();
		await(() -> "MY WORLD".equals(heading(a)) && captions(a).contains("bandra good deed"));
		// The location alone leaves out the other post.
		assertFalse(captions(a).contains("bangalore trees"));

		final Activity p = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
		final ListView categories = (ListView) p.findViewById(R.id.category_grid);
		await(() -> categories.getChildCount() == 4 && TestBackend.answered());
		// Adds category row 1 on the preferences screen.
		categories.getChildAt(1).performClick();
		((View) categories.getParent()).findViewById(R.id.next).performClick();
		await(() -> TestBackend.answered() && "Preferences saved successfuly".equals(ShadowToast.getTextOfLatestToast()));
		final Activity b = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		// A new main screen now shows the post that the location alone left out.
		await(() -> captions(b).contains("bangalore trees"));
	}

	/** Scrolls the list row by row to its end, so that load-more is asked for once. */
	static void toEnd(Activity a) {
		ListView l = list(a);
		// n is fixed first, so rows appended while scrolling don't lengthen the loop.
		for (int i = 0, n = l.getCount(); i < n; i++) {
			l.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pull(PullAndLoadListView v) {
		// The drag starts with the list at its top.
		v.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 10 to 1010 in 50 px steps: 20 moves, a 1000 px drag.
		for (int y = 60; y <= 1010; y += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1010, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void otherTimelinePagesAndRefreshesAfterFailedShortAndCancelledRequests() throws Exception {
		myWorld("358240052000005");
		for (int i = 1; i <= 50; i++)
			post("7", "4", "mine " + i);
		final OtherUserTimelineActivity o = Robolectric.buildActivity(OtherUserTimelineActivity.class,
				new Intent().putExtra("searchtype", "myreaction").putExtra("id", GlobalVariable.PUNCH_USER_ID)
						.putExtra("group", GlobalVariable.PUNCH_USER_GROUP).putExtra("name", "PUNCHES")).setup().get();
		// The first page: 10 of the 50 posts.
		await(() -> rows(o) == 10);
		final PullAndLoadListView v = (PullAndLoadListView) o.findViewById(R.id.my_world_list);
		RequestQueue queue = RequestManager.getRequestQueue();

		// load-more without a network, then with it
		ConnectivityManager cm = (ConnectivityManager) o.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without an active network, load-more only shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		toEnd(o);
		assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		toEnd(o);
		await(() -> rows(o) == 20);

		// a post opened while a page is pending (the stopped queue holds requests back)
		queue.stop();
		toEnd(o);
		// Opening a post while a page is pending still starts its details screen.
		list(o).performItemClick(list(o).getChildAt(1), 1, 1);
		assertEquals(PostDetailsActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		queue.start();
		toEnd(o);
		await(() -> rows(o) == 30);

		// a pull-to-refresh while a page is pending, then a page load while a refresh is pending
		queue.stop();
		toEnd(o);
		// A refresh while the page is pending; 930 checks that the refresh still ends once both
		// are answered.
		pull(v);
		queue.start();
		await(() -> !v.isRefreshing());
		toEnd(o);
		await(() -> rows(o) == 40);
		queue.stop();
		// A page load while the refresh is pending.
		pull(v);
		toEnd(o);
		queue.start();
		await(() -> rows(o) == 50);
		post("7", "4", "mine 51");
		pull(v);
		await(() -> rows(o) == 51);

		// short answers to a refresh and a page, then a failed refresh
		HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets status 200 and the two-byte body "{}".
		stub.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		stub.start();
		String base = GlobalVariable.PUNCH_POST_BASE_URL;
		GlobalVariable.PUNCH_POST_BASE_URL = "http://127.0.0.1:" + stub.getAddress().getPort() + "/";
		// A refresh answered with no posts must still end.
		pull(v);
		await(() -> !v.isRefreshing());
		toEnd(o);
		// A page load answered with no posts.
		await(TestBackend::answered);
		// With the stub stopped, the next refresh fails at connect.
		stub.stop(0);
		pull(v);
		await(() -> "No Network Available".equals(ShadowToast.getTextOfLatestToast()));
		// Restored, so the next refresh reaches the backend again.
		GlobalVariable.PUNCH_POST_BASE_URL = base;
		post("7", "4", "mine 52");
		pull(v);
		// 52 rows, with the newest post on top.
		await(() -> rows(o) == 52);
		assertEquals("mine 52", row(o, R.id.caption_myworld_adapter).getText().toString());
	}

	/** A post as MyWorldParser gives it, published a day and an hour ago. */
	private static MyWorldPost entry(String caption, String title, String photo, int reported) {
		MyWorldPost p = new MyWorldPost();
		PostAuthor author = new PostAuthor();
		author.setAuthorName("Asha Rao");
		author.setAuthorTitle(title);
		author.setAuthorImageUrl(photo);
		p.setAuthor(author);
		PostCategory category = new PostCategory();
		category.setCategoryName("Civic Issues");
		p.setCategory(category);
		PostLocation city = new PostLocation();
		city.setLocationName("New Delhi");
		p.setLocationCity(city);
		p.setExpressionCount("0");
		p.setPostCaption(caption);
		p.setPostImage("http://127.0.0.1:1/post.jpg");
		p.setReportedAbuse(reported);
		p.setPostTime(new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() - 90000000L)));
		return p;
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnPost() {
		Locale locale = Locale.getDefault();
		// The time text is English, so this checks it still reads as "1 day ago" under another
		// default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			// Row 0 has no caption, a title, a photo and a report; rows 1 and 2 have a caption, a
			// null or empty title and no photo.
			MyWorldAdapter adapter = new MyWorldAdapter(a, Arrays.asList(entry(null, "Leader", "http://127.0.0.1:1/me.jpg", 1),
					entry("Pothole", null, "", 0), entry("Pothole", "", "", 0)), "MY WORLD", "user", "1", "9");
			View v = adapter.getView(0, null, null);
			ImageView photo = (ImageView) v.findViewById(R.id.user_image_myworld_adapter);
			// Sets the photo as a loaded author photo would.
			photo.setImageResource(R.drawable.loading); // as the author's photo, once loaded
			// Row 1 reuses row 0's view, as the list does when scrolling.
			adapter.getView(1, v, null);
			// Row 0 had no caption; row 1's must show.
			assertEquals(View.VISIBLE, v.findViewById(R.id.caption_myworld_adapter).getVisibility());
			assertEquals("", ((TextView) v.findViewById(R.id.user_title_myworld_adapter)).getText().toString());
			assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) v.findViewById(R.id.post_image_myworld_adapter)).getScaleType());
			// Row 0's photo must not remain: the view holds a bitmap drawable without a bitmap.
			assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
			// 25 hours reads as 1 day.
			assertEquals("1 day ago", ((TextView) v.findViewById(R.id.time_myworld_adapter)).getText().toString());
			// An empty title must bind without throwing.
			adapter.getView(2, v, null); // an empty title
		} finally {
			// Restores the default locale for the other tests in the JVM.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void preferenceRowsKeepTheirTapWhenDrawnAgain() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> taps = new ArrayList<String>();
		CategoryEntity civic = new CategoryEntity();
		civic.setCategoryId("7");
		civic.setName("Civic Issues");
		CategoryAdapter categories = new CategoryAdapter(a, Arrays.asList(civic), new SelectedCategoryInterface() {
			public void addCategory(CategoryEntity c) {
				taps.add("+" + c.getName());
			}

			public void removeCategory(CategoryEntity c) {
				taps.add("-" + c.getName());
			}
		});
		View row = categories.getView(0, null, null);
		row.performClick();
		// The reused row for the same position must undo the first tap, not add the category
		// again.
		categories.getView(0, row, null).performClick(); // scrolled off and back
		CityEntity delhi = new CityEntity();
		delhi.setCityId("11");
		delhi.setCityName("New Delhi");
		LocationAdapter cities = new LocationAdapter(a, Arrays.asList(delhi), new SelectedLocationInterface() {
			public void addLocation(CityEntity c) {
				taps.add("+" + c.getCityName());
			}

			public void removeLocation(CityEntity c) {
				taps.add("-" + c.getCityName());
			}
		}, null);
		// Each call builds a fresh row, so the second tap can only know the city is picked from
		// state kept outside the row view.
		cities.getView(0, null, null).performClick();
		cities.getView(0, null, null).performClick();
		assertEquals(Arrays.asList("+Civic Issues", "-Civic Issues", "+New Delhi", "-New Delhi"), taps);
	}

	@Test
	public void aPostTappedWhileMorePostsLoadLeavesLoadMoreWorking() throws Exception {
		Intent intent = myWorld("358240052000008");
		for (int i = 1; i <= 12; i++)
			post("7", "4", "post " + i);
		final Activity a = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		// Waiting for the queue makes sure the first page is done before load-more is forced.
		await(() -> rows(a) == 10 && TestBackend.answered());
		PullAndLoadListView posts = (PullAndLoadListView) a.findViewById(R.id.my_world_list);
		// Calls the load-more handler directly, which starts a page load.
		posts.onLoadMore();
		list(a).performItemClick(null, 1, 1);
		assertEquals(PostDetailsActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// A second call after the tap must still load.
		posts.onLoadMore();
		await(() -> rows(a) == 12);
	}

	@Test
	public void searchAndCitiesLoadAgainWhenTheAppComesBack() {
		Intent intent = myWorld("358240052000006");
		ActivityController<FirstMainPageActivity> c = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup();
		final FirstMainPageActivity a = c.get();
		// Waits for the initial loads, so only the search screen's requests are open when the app
		// goes home.
		await(TestBackend::answered);
		a.switchContent(new MySearchFragment());
		a.getSupportFragmentManager().executePendingTransactions();
		// sent home while the categories load, then back
		c.pause().stop().restart().start().resume();
		// After the trip home and back the categories load again: 4 rows.
		final ListView categories = (ListView) a.findViewById(R.id.category_grid);
		await(() -> categories.getChildCount() == 4);

		a.switchContent(new BrowseByCity());
		a.getSupportFragmentManager().executePendingTransactions();
		// The same trip home and back for the city list.
		c.pause().stop().restart().start().resume();
		final ListView cities = (ListView) a.findViewById(R.id.category_grid);
		await(() -> cities.getChildCount() == 3);
	}

	@Test
	public void aFailedFirstLoadEndsTheRefresh() {
		Intent intent = myWorld("358240052000007");
		String base = GlobalVariable.PUNCH_POST_BASE_URL;
		// The first load goes to port 1 on the local host and fails.
		GlobalVariable.PUNCH_POST_BASE_URL = "http://127.0.0.1:1/";
		final Activity a = Robolectric.buildActivity(FirstMainPageActivity.class, intent).setup().get();
		await(() -> "Network Not available!".equals(ShadowToast.getTextOfLatestToast()) && TestBackend.answered());
		// Set back before the assert, so a failing check doesn't leave the address changed.
		GlobalVariable.PUNCH_POST_BASE_URL = base;
		// The failed first load must end the pull-to-refresh indicator.
		assertFalse(((PullAndLoadListView) a.findViewById(R.id.my_world_list)).isRefreshing());
	}

	@Test
	public void preferencesLeftBeforeTheirAnswers() throws Exception {
		myWorld("358240052000009");
		// closed once the lists were asked for, before their answers are handed over
		RequestManager.getRequestQueue().stop();
		// The lists are requested during setup while the queue is stopped.
		ActivityController<UserPreferencesActivity> left = Robolectric.buildActivity(UserPreferencesActivity.class).setup();
		RequestManager.getRequestQueue().start();
		// During this real-time second the answers are fetched; their delivery waits on the main
		// looper, which is not idled until after destroy.
		Thread.sleep(1000);
		left.pause().stop().destroy();
		// The late answers are delivered to the destroyed screen here.
		await(TestBackend::answered);

		// closed before the saves are answered: both are still saved and announced
		ActivityController<UserPreferencesActivity> c = Robolectric.buildActivity(UserPreferencesActivity.class).setup();
		final ExpandableListView places = (ExpandableListView) c.get().findViewById(R.id.location_layout);
		final ListView categories = (ListView) c.get().findViewById(R.id.category_grid);
		await(() -> places.getChildCount() == 3 && categories.getChildCount() == 4 && TestBackend.answered());
		// Expanding group 1 shows its 2 areas: 3 + 2 = 5 rows.
		places.performItemClick(places.getChildAt(1), 1, 1);
		await(() -> places.getChildCount() == 5 && TestBackend.answered());
		places.performItemClick(places.getChildAt(2), 2, 0);
		((View) places.getParent()).findViewById(R.id.next).performClick();
		categories.getChildAt(1).performClick();
		((View) categories.getParent()).findViewById(R.id.next).performClick();
		c.get().findViewById(R.id.setting_slider).performClick();
		// The screen is closed before either save is answered.
		c.pause().stop().destroy();
		await(TestBackend::answered);
		// One toast for each of the two saves.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Preferences saved successfuly", ShadowToast.getTextOfLatestToast());
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("PREFRENCES", null));
	}

	@Test
	public void preferencesWithFailedAnswersOrACityWithoutAreas() throws Exception {
		myWorld("358240052000010");
		String base = GlobalVariable.PUNCH_POST_BASE_URL;
		HashMap<String, String> answers = new HashMap<String, String>();
		// With an empty map the fake answers every request with status 500.
		HttpServer server = TestBackend.fake(answers);
		try {
			GlobalVariable.PUNCH_POST_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// the follows and the categories fail, then only the city list: no spinner is left
			Activity p = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
			await(TestBackend::answered);
			assertEquals(View.GONE, p.findViewById(R.id.location_progress).getVisibility());
			assertEquals(View.GONE, p.findViewById(R.id.category_progress).getVisibility());
			// The follows now answer with an empty list, while the other requests still fail.
			answers.put("GET /user/follow", "{\"result\":[]}");
			p = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
			await(TestBackend::answered);
			assertEquals(View.GONE, p.findViewById(R.id.location_progress).getVisibility());

			// a city that the areas answer has no group for opens empty
			answers.put("GET /location", "{\"result\":[{\"id\":\"4\",\"group\":\"28\",\"location_name\":\"Bangalore\"}]}");
			answers.put("GET /location/units/groupby/true", "{\"locations\":[]}");
			p = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
			final ExpandableListView places = (ExpandableListView) p.findViewById(R.id.location_layout);
			// A single city row.
			await(() -> places.getChildCount() == 1 && TestBackend.answered());
			places.performItemClick(places.getChildAt(0), 0, 0);
			await(TestBackend::answered);
			// Expanding it adds no rows.
			assertEquals(1, places.getChildCount());
		} finally {
			// Restores the backend address and stops the fake, whatever the outcome.
			GlobalVariable.PUNCH_POST_BASE_URL = base;
			server.stop(0);
		}
	}
}
