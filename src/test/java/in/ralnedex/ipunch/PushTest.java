package in.ralnedex.ipunch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: a push posts a notification whose tap opens the profile, the post or the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void eachPushOpensItsScreen() {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// the last two: other posts whose id and group join to the same digits, and a long id
		String[][] pushes = { { "profile", "3", "9" }, { "detail_page", "5", "11" }, { "news", null, null },
				{ "detail_page", "51", "1" }, { "detail_page", "20151231235959", "11" } };
		Class<?>[] screens = { OtherUserProfileActivity.class, PostDetailsActivity.class, NewSplashActivity.class,
				PostDetailsActivity.class, PostDetailsActivity.class };
		for (int i = 0; i < pushes.length; i++) {
			Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
					.putExtra("message", "Hi").putExtra("type", pushes[i][0]).putExtra("id", pushes[i][1])
					.putExtra("group", pushes[i][2])).create().startCommand(0, 1);
			final int shown = i + 1;
			// Each push adds one notification, so after push i there are i + 1.
			TestBackend.await(() -> shadowOf(nm).size() == shown);
			// The notification id is the hash of "id/group". The news push has neither and uses
			// "0/0". "5/11" and "51/1" differ even though both concatenate to 511.
			String pair = i == 2 ? "0/0" : pushes[i][1] + "/" + pushes[i][2];
			Intent open = shadowOf(shadowOf(nm).getNotification(pair.hashCode()).contentIntent).getSavedIntent();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			// For the news push both sides are null.
			assertEquals(pushes[i][1], open.getStringExtra("id"));
		}
	}
}
