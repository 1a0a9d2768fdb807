package in.ralnedex.punch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.fragmnets.RewardFragment;
import in.ralnedex.punch.util.GlobalVariable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The own views' rules: the sliding layer's callbacks, the tabs following their pager, the score
 * counter and the expression button's check.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void slidingLayerReportsOpenAndCloseOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingLayer layer = new SlidingLayer(activity, null);
		activity.setContentView(layer);
		final StringBuilder calls = new StringBuilder();
		layer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			public void onOpen() { calls.append("open "); }
			public void onClose() { calls.append("close "); }
			public void onOpened() { calls.append("opened "); }
			public void onClosed() { calls.append("closed "); }
		});

		layer.openLayer(true);
		assertTrue(layer.isOpened());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layer.openLayer(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("open opened ", calls.toString());

		layer.closeLayer(false);
		assertFalse(layer.isOpened());
		assertEquals("open opened close closed ", calls.toString());
	}

	@Test
	public void rewardTabsFollowTheirPager() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RewardFragment rewards = new RewardFragment();
		Bundle args = new Bundle();
		args.putInt("page_no", 0);
		rewards.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rewards).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.reward_indicator)).getChildAt(0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.reward_pager);
		assertEquals("MY VOUCHERS", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tabs.getChildAt(0).isSelected());
	}

	@Test
	public void counterCountsOnFromALoweredScoreAndTheButtonShowsItsCheck() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVariable.ACQUIRED_PUNCH_POINTS = 120;
		AnimatedCounterView counter = new AnimatedCounterView(activity);
		GlobalVariable.ACQUIRED_PUNCH_POINTS = 100;
		counter.decreaseScore(20);
		counter.changeScore(3);
		TextSwitcher ones = (TextSwitcher) counter.findViewById(R.id.scoreones);
		for (int n = 0; n < 200 && !"3".equals(ones.getTag().toString()); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("0", counter.findViewById(R.id.scoretens).getTag().toString());

		ExpressionButton button = new ExpressionButton(activity);
		button.setChecked(true);
		assertEquals(View.VISIBLE, button.findViewById(R.id.expression_button_check).getVisibility());
	}
}
