/*
 * Drives the post detail pager against the test backend. Each test registers a fresh device
 * through the splash screen, uploads posts with the app's upload helper, and reads them back
 * through the timeline endpoint and the app's parser. It then opens the pager with the same extras
 * a timeline row sends. Helpers find a page by its "loaded ::n" tag and reach its expression grid,
 * advancing the main looper a frame first so lookups see laid-out views. Every media player
 * created after registration is recorded in sounds, so assertions can check which raw sound is
 * playing. The After hook stops the punch animation of the activity opened last.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.image.ImageUtil;
import in.ralnedex.punch.parser.MyWorldParser;
import in.ralnedex.punch.util.GlobalMethod;
import in.ralnedex.punch.util.GlobalVariable;
import in.ralnedex.punch.view.SlidingLayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The post detail pager as a timeline row opens it, on posts uploaded to the backend replacement:
 * swiping, the author's reaction, expressing, who punched, reporting, the place and category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp") // tall enough for the expression grid's rows
public class PostDetailsTest {

	/**
	 * Filled by the create listener set in register, in creation order, so the last entry is the
	 * newest player.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Assigned by open and by the notification test; the After hook reads it.
	 */
	private PostDetailsActivity activity;

	/** A new phone registered through the splash screen, logged out, with its sounds playable. */
	private void register(String deviceId) throws Exception {
		TestBackend.start();
		TestBackend.newDevice(deviceId);
		Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
		TestBackend.await(splash::isFinishing);
		// Only the user name is cleared; the user id and group from registration stay and are used
		// below for uploads and timeline reads.
		GlobalVariable.userName = null;
		// Every raw resource is registered under its android.resource URI with a 60000 ms
		// duration. Without this, the shadow player would not know the media and could not be
		// prepared and started.
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://in.ralnedex.ipunch/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Set after the splash has finished, so sounds only holds players created from here on.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	/** Uploads a photo post in New Delhi, Saket, Civic Issues, as UploadService does; returns the photo. */
	private static File post(String reaction, String caption) throws Exception {
		// A fixed encoded image is written to a temp file so that the upload gets a real path to
		// send.
		File photo = File.createTempFile("shot", ".png");
		Files.write(photo.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
		// The category and place ids and groups are the ones the place and category test later
		// expects back in its search intents: 11/28 for the place and 7/12 for the category.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("user_id", GlobalVariable.PUNCH_USER_ID);
		p.put("user_group", GlobalVariable.PUNCH_USER_GROUP);
		p.put("user_emotion", reaction);
		p.put("category_id", "7");
		p.put("category_group", "12");
		p.put("city_id", "11");
		p.put("city_group", "28");
		p.put("area_id", "13");
		p.put("area_group", "28");
		p.put("caption", caption);
		ImageUtil.uploadImage(photo.getPath(), p);
		return photo;
	}

	/** What the server answers to a GET with these headers. */
	private static JSONObject get(String path, String... headers) throws Exception {
		// Headers come as alternating name and value pairs; an odd count would index past the end
		// of the array.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.PUNCH_POST_BASE_URL + path).openConnection();
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		// The "\\A" delimiter makes next() return the whole response body as one token, which is
		// then parsed as a single JSON object.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** The newest posts of the user's own timeline, read as MyWorldFragment reads them. */
	static ArrayList<MyWorldPost> timeline(int limit) throws Exception {
		// The limit caps how many of the newest posts come back. So timeline(2) after three
		// uploads returns two posts and leaves the oldest for the pager to fetch itself.
		return new ArrayList<MyWorldPost>(new MyWorldParser().parseJSONRespone(get("post/timeline", "searchtype", "user",
				"id", GlobalVariable.PUNCH_USER_ID, "group", GlobalVariable.PUNCH_USER_GROUP, "limit", "" + limit)));
	}

	/** Posts these fields as a JSON body, as the app's requests do. */
	private static void send(String path, String... fields) throws Exception {
		// Setting doOutput turns the request into a POST carrying the JSON body. Reading the input
		// stream is what completes the request, and it throws on an error status.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.PUNCH_POST_BASE_URL + path).openConnection();
		c.setDoOutput(true);
		JSONObject body = new JSONObject();
		for (int i = 0; i < fields.length; i += 2)
			body.put(fields[i], fields[i + 1]);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		c.getInputStream().close();
	}

	/**
	 * Returns the server's record for a post; the tests read its expression_count and
	 * reported_abuse fields.
	 */
	private static JSONObject expressions(MyWorldPost p) throws Exception {
		return get("post/expressions", "id", p.getPostId(), "group", p.getPostGroup());
	}

	/** Opens the pager on a page as a timeline row tap does, and lets the page load. */
	private PostDetailsActivity open(ArrayList<MyWorldPost> list, int page) {
		// Besides the list and start page, the extras name the search that produced the list,
		// which the pager uses when it fetches further posts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
				.putExtra("list", list).putExtra("page_no", page).putExtra("search_type", "user")
				.putExtra("search_id", GlobalVariable.PUNCH_USER_ID).putExtra("search_group", GlobalVariable.PUNCH_USER_GROUP)
				.putExtra("search_name", "MY WORLD");
		activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
		// The page counts as loaded once its expression grid has a first child; until the page is
		// tagged as loaded, button returns null.
		TestBackend.await(() -> button(page, 0) != null);
		return activity;
	}

	/** Lets a frame pass, so that the views laid out again. */
	private static void frame() {
		// Advances the main looper by 20 ms, running the tasks posted for that window, such as
		// layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private View page(int n) {
		// Pages are looked up by tag, so a page not yet tagged as loaded gives null.
		return activity.pager.findViewWithTag("loaded ::" + n);
	}

	private View view(int page, int id) {
		return page(page).findViewById(id);
	}

	private String text(int page, int id) {
		// Trimmed, so that padding spaces around the shown text do not affect comparisons.
		return ((TextView) view(page, id)).getText().toString().trim();
	}

	private View button(int page, int i) {
		// The frame runs before the lookup so the grid has created its child views when getChildAt
		// is read.
		frame();
		return page(page) == null ? null : ((GridView) view(page, R.id.post_expression)).getChildAt(i);
	}

	/** The sound now playing. */
	private int lastSound() {
		// Throws if no player has been created yet, which is why the first test waits for sounds
		// to be non-empty before calling this.
		ShadowMediaPlayer sound = sounds.get(sounds.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		return sound.getSourceResId();
	}

	@After
	public void stopAnimation() {
		// Null when a test failed before any pager was opened.
		if (activity != null)
			activity.punchAnimationView.stopAnimation();
	}

	@Test
	public void swipesThroughPostsPlaysEachAuthorsReactionAndLoadsMore() throws Exception {
		// Each test registers its own device id, so that users and their posts are not shared
		// between tests.
		register("358200000000031");
		post("broom", "Oldest");
		post("horn", "Middle");
		post("box", "Newest");
		ArrayList<MyWorldPost> list = timeline(2);
		// An empty title covers an author row parsed from an empty level, which the pager must
		// show when swiping to it.
		list.get(1).getAuthor().setAuthorTitle(""); // as parsed from an empty author_level
		open(list, 0);
		// The newest post carries the box reaction and the middle one horn; the raw sounds
		// asserted are the ones played when each page is shown.
		TestBackend.await(() -> !sounds.isEmpty());
		assertEquals(R.raw.punch, lastSound());
		assertEquals("Newest", text(0, R.id.post_caption));
		assertEquals("New Delhi, Saket", text(0, R.id.location_text));
		assertEquals("Civic Issues", text(0, R.id.post_category_name));
		assertEquals(6, ((GridView) view(0, R.id.post_expression)).getChildCount());
		TestBackend.await(() -> activity.adapter.posts.get(1).isImageLoaded());

		activity.pager.setCurrentItem(1);
		assertEquals(R.raw.bhopu, lastSound());
		// With two posts listed, reaching the second page fetches more, bringing the adapter to
		// three posts with the oldest last.
		TestBackend.await(() -> activity.adapter.getCount() == 3);
		activity.pager.setCurrentItem(2);
		TestBackend.await(() -> page(2) != null);
		assertEquals("Oldest", text(2, R.id.post_caption));
	}

	@Test
	public void expressesAfterLoggingInOnceOnly() throws Exception {
		register("358200000000041");
		post("box", "Pothole");
		ArrayList<MyWorldPost> list = timeline(1);
		MyWorldPost post = list.get(0);
		open(list, 0);
		// Expressing while logged out opens the login layer instead of sending anything.
		button(0, 1).performClick();
		SlidingLayer login = (SlidingLayer) activity.findViewById(R.id.login_layer_confirm);
		assertTrue(login.isOpened());
		login.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fb_login).performClick();
		AlertDialog facebook = ShadowAlertDialog.getLatestAlertDialog();
		// The sign-in dialog's custom view holds the name field first and the email field second.
		ViewGroup form = (ViewGroup) shadowOf(facebook).getView();
		((EditText) form.getChildAt(0)).setText("Asha Rao");
		((EditText) form.getChildAt(1)).setText("asha@example.org");
		facebook.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(GlobalMethod::isLoggedIn);
		// Points are read before expressing; one accepted expression must add exactly one.
		int points = GlobalVariable.ACQUIRED_PUNCH_POINTS;

		// After login, the first tap plays the horn sound and opens the confirm layer. The second
		// tap on the same button sends the expression.
		button(0, 1).performClick();
		assertEquals(R.raw.bhopu, lastSound());
		assertTrue(((SlidingLayer) activity.findViewById(R.id.sliding_layer_confirm)).isOpened());
		button(0, 1).performClick();
		TestBackend.await(() -> GlobalVariable.ACQUIRED_PUNCH_POINTS == points + 1);
		// The message combines the reaction, the name given at login and the new punch count.
		assertEquals("You gave horn to Asha Rao's post. It has 1 punch now.", ((TextView) activity.findViewById(R.id.credit_text)).getText().toString());
		assertEquals("1", text(0, R.id.post_expression_count));
		assertEquals("1", ((TextView) button(0, 1).findViewById(R.id.expression_button_text)).getText().toString());
		assertTrue(button(0, 1).findViewById(R.id.expression_button_text).isShown());

		// A third tap is refused with a toast, and the server count stays at 1, so the repeat
		// never reached it.
		button(0, 1).performClick();
		assertEquals("Sorry You have already expressed", ShadowToast.getTextOfLatestToast());
		assertEquals("1", expressions(post).getString("expression_count"));
	}

	@Test
	public void showsWhoPunchedAndOpensTheirProfile() throws Exception {
		register("358200000000051");
		post("box", "Broken signal");
		ArrayList<MyWorldPost> list = timeline(1);
		MyWorldPost post = list.get(0);
		String me = GlobalVariable.PUNCH_USER_ID;
		// The server gets a name for this user and an emoted horn activity on the post, so that
		// the punch list has one expresser row.
		send("user/networks", "id", me, "group", "9", "name", "Ravi Kumar", "email", "", "image_url", "", "city", "", "social_network", "");
		send("user/activity", "id", me, "group", "9", "activity", "{\"post_details\":{\"id\":\"" + post.getPostId()
				+ "\",\"group\":\"11\"},\"action_details\":{\"action_type\":\"emoted\",\"details\":\"horn\"}}");
		open(list, 0);
		view(0, R.id.punch_image).performClick();
		ListView users = (ListView) view(0, R.id.expressed_user_list);
		// The first user row sits at index 1 of the list, so the wait is for more than one child.
		TestBackend.await(() -> users.isShown() && users.getChildCount() > 1);
		assertEquals("1 PUNCH", text(0, R.id.total_punch));
		View row = users.getChildAt(1);
		// Names in the punch list are shown upper-cased.
		assertEquals("RAVI KUMAR", ((TextView) row.findViewById(R.id.expressed_user_name_right)).getText().toString());

		row.performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The expresser here is the same user, so the profile intent carries the user's own id.
		assertEquals(me, profile.getStringExtra("id"));
	}

	@Test
	public void reportsAPostAndTheModeratorRemovesTheFlag() throws Exception {
		register("358200000000061");
		post("broom", "Garbage heap");
		ArrayList<MyWorldPost> list = timeline(1);
		MyWorldPost post = list.get(0);
		open(list, 0);
		// The image is loaded first, so that the later check on its drawable sees the result of
		// reporting rather than a load.
		TestBackend.await(() -> activity.adapter.posts.get(0).isImageLoaded());
		view(0, R.id.post_detail_more).performClick();
		// The first device sees no unreport action in the menu.
		assertEquals(View.GONE, view(0, R.id.post_detail_unreport_abuse).getVisibility());
		view(0, R.id.post_detail_report_abuse).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.radioQuality).performClick();
		report.findViewById(R.id.report).performClick();
		TestBackend.await(() -> "Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.reported_image, shadowOf(((ImageView) view(0, R.id.post_detail_image)).getDrawable()).getCreatedFromResId());
		assertEquals(1, expressions(post).getInt("reported_abuse"));

		// After switching to another device id, that device's pager offers the unreport action,
		// and confirming it brings the server flag back to 0.
		TestBackend.newDevice("359999000000001");
		open(timeline(1), 0);
		view(0, R.id.post_detail_unreport_abuse).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> "Flag removed Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, expressions(post).getInt("reported_abuse"));
	}

	@Test
	public void opensThePlaceAndTheCategoryTimeline() throws Exception {
		register("358200000000071");
		post("horn", "Flooded road");
		open(timeline(1), 0);
		// Tapping the place opens the main page as a location search carrying the city id, group
		// and name the post was uploaded with.
		view(0, R.id.location_text).performClick();
		Intent place = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstMainPageActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("location", place.getStringExtra("searchtype"));
		assertEquals("11", place.getStringExtra("id"));
		assertEquals("28", place.getStringExtra("group"));
		assertEquals("New Delhi", place.getStringExtra("name"));

		// The category tap starts a category search carrying the category id and group from the
		// upload.
		view(0, R.id.post_category_name).performClick();
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals("category", category.getStringExtra("searchtype"));
		assertEquals("7", category.getStringExtra("id"));
		assertEquals("12", category.getStringExtra("group"));
	}

	@Test
	public void theNewPostButtonWaitsForTheUploadsResultAndNotForAnSms() throws Exception {
		register("358200000000081");
		File photo = post("horn", "Blocked drain");
		// Marks an upload as running, so the pager's new post button starts out disabled.
		MainApplication.uploadRunning = true;
		open(timeline(1), 0);
		View newPost = activity.findViewById(R.id.detailpost_newpost);
		assertFalse(newPost.isClickable());
		// An SMS broadcast must not end the wait: the button stays disabled and no failure toast
		// appears.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		frame();
		assertFalse(newPost.isClickable());
		assertFalse(ShadowToast.showedToast("Upload failed"));

		// A real UploadService run with the extras it reads; when it finishes, the button becomes
		// clickable and the completion toast shows.
		Robolectric.buildService(UploadService.class, new Intent().putExtra("image", photo.getPath())
				.putExtra("imageExpression", "box").putExtra("captionText", "Second drain")
				.putExtra("selectedCityId", "11").putExtra("selectedCityGroup", "28").putExtra("selectedAreaId", "13")
				.putExtra("selectedAreaGroup", "28").putExtra("selectedCategoryId", "7").putExtra("selectedCategoryGroup", "12"))
				.create().startCommand(0, 1);
		TestBackend.await(newPost::isClickable);
		assertEquals("Upload completed ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNotificationBeforeTheAddressesAndAPostNobodyPunched() throws Exception {
		register("358200000000091");
		// Nothing ever expresses this post, so its punch list must later read 0 PUNCHES.
		post("", "Quiet lane");
		MyWorldPost post = timeline(1).get(0);
		// With the stored post base URL removed, the pager must still load the post's caption.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.remove("PUNCH_POST_BASE_URL").commit();
		// Opened by post id and group with the notification extras instead of a list, so the page
		// has to fetch the post itself.
		activity = Robolectric.buildActivity(PostDetailsActivity.class, new Intent().putExtra("page_no", 0)
				.putExtra("id", post.getPostId()).putExtra("group", post.getPostGroup()).putExtra("type", "detail_page")
				.putExtra("notification", true)).setup().get();
		TestBackend.await(() -> page(0) != null && "Quiet lane".equals(text(0, R.id.post_caption)));
		view(0, R.id.punch_image).performClick();
		// The progress slider hides once the punch list request ends, even when there are no rows.
		TestBackend.await(() -> view(0, R.id.expression_slider_progress).getVisibility() == View.GONE);
		assertEquals("0 PUNCHES", text(0, R.id.total_punch));
	}
}
