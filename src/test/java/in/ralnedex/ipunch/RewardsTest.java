/*
 * Walks the reward center end to end under Robolectric. A phone logs in, menu position 3 opens the
 * rewards pager, and open waits for one pager page's voucher list, taps a row and returns the
 * request that the tap made. Robolectric records started activities instead of running them, so
 * each CouponDetailActivity is built by hand from that request, and a claim's result is handed
 * back to the main activity the same way. Every wait goes through TestBackend.await, which idles
 * the main looper where Volley delivers. The second test saves and restores the main activity
 * mid-load, then leaves the reward center while its requests are still open.
 */
package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import in.ralnedex.punch.util.GlobalVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Reward center: all vouchers, a voucher's detail (too few points for the ticket, enough for the
 * coffee), then my vouchers with the code the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	@Test
	public void redeemAVoucherAndSeeItsCode() {
		FirstMainPageActivity main = ProfileTest.newPhone("358240051000904");
		ProfileTest.logIn(main, "Ravi Kumar");
		((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, 3, 3);

		// Page 0 lists all vouchers; row 1 is the ticket, which costs more than the new user
		// holds.
		IntentForResult ticket = open(main, 0, 1);
		// The request code is what routes the detail screen's result back to the main activity.
		assertEquals(GlobalVariable.COUPON_DETAIL, ticket.requestCode);
		CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, ticket.intent).setup().get();
		TextView redeem = detail.findViewById(R.id.coupon_detail_redeem);
		// The price text appears only once the voucher's details are answered, so it doubles as
		// the sign that loading is done.
		TestBackend.await(() -> redeem.getText().toString().equals("Redeem 200 Points"));
		// The description goes into the WebView as data, not as a URL, so it is read back from the
		// shadow's last loadDataWithBaseURL call.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.coupon_detail_description))
				.getLastLoadDataWithBaseURL().data.contains("One ticket for any weekday show."));
		assertTrue(((TextView) detail.findViewById(R.id.coupon_tnc)).getText().toString().startsWith("Valid Monday"));
		redeem.performClick();
		// Too few points ends in a toast only; the screen stays open and nothing is claimed.
		assertEquals("Sorry you need more points to redeem", ShadowToast.getTextOfLatestToast());

		// Row 0 is the coffee at 40 points, which the balance covers.
		IntentForResult coffee = open(main, 0, 0);
		CouponDetailActivity claim = Robolectric.buildActivity(CouponDetailActivity.class, coffee.intent).setup().get();
		TextView claimButton = claim.findViewById(R.id.coupon_detail_redeem);
		TestBackend.await(() -> claimButton.getText().toString().equals("Redeem 40 Points"));
		// A dispatched touch goes through the view's own touch handling, which posts the click to
		// the main looper instead of running it at once, as on a device.
		tap(claimButton);
		// Idling runs the first click, so its claim is in flight when the second tap arrives.
		shadowOf(Looper.getMainLooper()).idle();
		tap(claimButton); // again before the answer
		// The detail screen finishes itself once the claim is answered.
		TestBackend.await(claim::isFinishing);
		assertEquals("Coupon Claimed Successfully", ShadowToast.getTextOfLatestToast());
		// A second, charged claim would have left 40 points fewer than 110.
		assertEquals(110, GlobalVariable.AVAILABLE_PUNCH_POINTS);

		// Delivers the claim's result intent to the main activity, as the system does when a
		// screen started for a result returns.
		shadowOf(main).receiveResult(coffee.intent, Activity.RESULT_OK, shadowOf(claim).getResultIntent());
		// open asserts that the pager is on page 1, so handling the result must have moved it
		// there; row 0 is the voucher just claimed.
		IntentForResult mine = open(main, 1, 0);
		CouponDetailActivity voucher = Robolectric.buildActivity(CouponDetailActivity.class, mine.intent).setup().get();
		// An owned voucher shows a code title instead of a price, and only once its details are
		// answered.
		TestBackend.await(() -> "e-Voucher Code".equals(
				((TextView) voucher.findViewById(R.id.coupon_detail_title)).getText().toString()));
		// The code in the button must match the one the list passed along in the intent.
		assertEquals(mine.intent.getStringExtra("code"),
				((TextView) voucher.findViewById(R.id.coupon_detail_redeem)).getText().toString());
		assertTrue(mine.intent.getStringExtra("code").startsWith("IP1-"));
	}

	/** A finger's tap on the view: down and up, as the screen delivers them. */
	private static void tap(View v) {
		// Both events share one timestamp, so the press counts as a tap; the view turns the up
		// event into a posted click, which the caller must let the main looper run.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits for the reward center's page to list its vouchers and taps one of them. */
	private static IntentForResult open(FirstMainPageActivity main, int page, int row) {
		// Applies the menu's pending fragment switch, so content_frame already holds the reward
		// center.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment rewards = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(page, ((ViewPager) rewards.getView().findViewById(R.id.reward_pager)).getCurrentItem());
		// A FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager's id
		// plus ":" plus the position, so page 1 ends in ":1".
		String tag = "android:switcher:" + R.id.reward_pager + ":" + page;
		// A page's fragment is added only when the pager fills its pages, so it is awaited rather
		// than looked up at once.
		TestBackend.await(() -> rewards.getChildFragmentManager().findFragmentByTag(tag) != null);
		ListView list = rewards.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rewards_list);
		// Waits for more rows than the index: row 1 needs a count of at least 2.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(null, row, row);
		// Takes the request off the shadow's queue, so the next call sees only later requests.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void myVouchersSurviveARestoredAppAndALeftRewardCenter() throws Exception {
		FirstMainPageActivity main = ProfileTest.newPhone("358240051000906");
		ProfileTest.logIn(main, "Uma Iyer");
		// Gives the new user a claimed reward on the backend before the reward center opens, so my
		// vouchers has an entry to load.
		ProfileTest.call("POST", "user/activity", new JSONObject().put("id", GlobalVariable.PUNCH_USER_ID)
				.put("group", GlobalVariable.PUNCH_USER_GROUP).put("activity", "{\"post_details\":{\"id\":\"1\","
						+ "\"group\":\"15\"},\"action_details\":{\"action_type\":\"claimed_reward\"}}"));
		((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, 3, 3);
		main.getSupportFragmentManager().executePendingTransactions();
		((ViewPager) main.findViewById(R.id.reward_pager)).setCurrentItem(1);
		Fragment rewards = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Waits until page 1's fragment exists, so the saved state covers a pager that shows my
		// vouchers.
		TestBackend.await(() -> rewards.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.reward_pager + ":1") != null);

		// the process was killed: a new activity rebuilds its screens from the saved state
		Bundle saved = new Bundle();
		// Fills the bundle through onSaveInstanceState, as the system does before it kills a
		// stopped process.
		new Instrumentation().callActivityOnSaveInstanceState(main, saved);
		// setup(saved) creates the new activity from the bundle, so its fragment manager rebuilds
		// the saved fragments instead of starting empty.
		ActivityController<FirstMainPageActivity> restored = Robolectric.buildActivity(FirstMainPageActivity.class,
				main.getIntent()).setup(saved);
		// The restored pager comes back on my vouchers.
		assertEquals(1, ((ViewPager) restored.get().findViewById(R.id.reward_pager)).getCurrentItem());

		// the reward center is left before my vouchers come
		TestBackend.await(TestBackend::answered);
		((ListFragment) restored.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, 3, 3);
		// Applies the menu's switch, which puts a new reward center in place of the restored one.
		restored.get().getSupportFragmentManager().executePendingTransactions();
		// the pager's first measure makes its pages, as the next frame would
		restored.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.reward_pager).measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		// The activity is destroyed while the new pages' requests are still open.
		restored.pause().stop().destroy();
		// Late answers arrive here, after destroy; the test fails if handling any of them throws.
		TestBackend.await(TestBackend::answered);
	}
}
