/*
 * Drives the main screen's sliding menu from a logged-out start. A menu item first offers only the
 * login popup; then the header's login button and CreatePostTest.signIn log a user in, and a
 * second sign-in through the logout button's popup adds a city to the header. A loop then taps
 * menu positions and waits for each one's fragment in content_frame, and the share and rate items
 * are checked through their dialogs. The fragment manager and the menu's ListView are taken once
 * and reused across every step.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.ralnedex.punch.fragmnets.BrowseByCity;
import in.ralnedex.punch.fragmnets.MySearchFragment;
import in.ralnedex.punch.fragmnets.MyWorldFragment;
import in.ralnedex.punch.fragmnets.OurPartnerFragment;
import in.ralnedex.punch.fragmnets.RewardFragment;
import in.ralnedex.punch.fragmnets.SettingFragments;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9, 15 and 17: log in from the menu (then re-sync through the login popup), the menu shows
 * the user; each item opens its screen and sends its analytics event; share and rate; the
 * timeline's tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void logInFromTheMenuThenItsItemsOpenTheirScreens() {
		FragmentActivity main = (FragmentActivity) CreatePostTest.openMyWorld("358240058000002");
		// Moves the main looper's clock 10 seconds on, running everything posted with a delay up
		// to then; the timeline tutorial must be showing after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tutorial_timeline).getVisibility());

		final FragmentManager fm = main.getSupportFragmentManager();
		View menuView = fm.findFragmentById(R.id.menu_frame).getView();
		// A ListFragment's list carries the platform's list id.
		ListView menu = menuView.findViewById(android.R.id.list);
		// logged out, an item only offers the login
		menu.performItemClick(null, 3, 3);
		// Logged out, the item opens a dialog with a login button instead of its screen.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fb_login).isShown());
		ShadowDialog.getLatestDialog().dismiss();

		menuView.findViewById(R.id.fb_login).performClick();
		CreatePostTest.signIn("Ravi Kumar", "ravi@example.org", "");
		final TextView name = menuView.findViewById(R.id.user_name_list), city = menuView.findViewById(R.id.user_city_list);
		// The header shows the name in capitals once the sign-in is answered.
		TestBackend.await(() -> "RAVI KUMAR".equals(name.getText().toString()));
		// A user without a city gets no city line at all.
		assertEquals(View.GONE, city.getVisibility());
		// "Re-sync Profile" through the login popup, now with a city
		menuView.findViewById(R.id.user_logout_list).performClick();
		// The popup's login button runs the same sign-in again, this time with a city.
		ShadowDialog.getLatestDialog().findViewById(R.id.fb_login).performClick();
		CreatePostTest.signIn("Ravi Kumar", "ravi@example.org", "Mumbai");
		TestBackend.await(() -> city.getVisibility() == View.VISIBLE && "MUMBAI".equals(city.getText().toString()));

		// items[i] is a menu position and screens[i] the fragment it must put in content_frame;
		// positions 6 and 8 open dialogs and are checked below, and position 0 ends back on MY
		// WORLD.
		int[] items = { 1, 2, 3, 4, 5, 7, 0 };
		final Class<?>[] screens = { MySearchFragment.class, BrowseByCity.class, RewardFragment.class,
				MyWorldFragment.class, SettingFragments.class, OurPartnerFragment.class, MyWorldFragment.class };
		for (int i = 0; i < items.length; i++) {
			menu.performItemClick(null, items[i], items[i]);
			final Class<?> screen = screens[i];
			// Waiting for the queue as well keeps one screen's answers from arriving during the
			// next screen's checks.
			TestBackend.await(() -> screen.isInstance(fm.findFragmentById(R.id.content_frame)) && TestBackend.answered());
		}
		// The analytics tracker logs an event when the reward screen is chosen.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("MyRewardFragment_selected"));

		menu.performItemClick(null, 6, 6); // share the app
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		String shared = shadowOf(feed).getMessage().toString();
		assertTrue(shared, shared.startsWith("iPunch.in"));
		// A missing value joined into the message would show up as the text "null".
		assertFalse(shared, shared.contains("null"));
		feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling delivers the post's answer, after which the success toast shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());

		menu.performItemClick(null, 8, 8); // rate
		ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
		// Rating opens the app's store page, named by its package.
		assertEquals(Uri.parse("market://details?id=in.ralnedex.ipunch"), shadowOf(main).getNextStartedActivity().getData());
	}
}
