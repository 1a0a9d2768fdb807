package in.ralnedex.ipunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): starts the backend replacement on a
 * free local port, launches NewSplashActivity as the phone's launcher would, follows the screens
 * that the app opens and prints what each shows. On the terms page it presses Next, as a new
 * user does. The phone has a GPS fix (Robolectric's host has GPS on but no fix, and the first-time
 * dialog waits for one) and a geocoder that places it in Bangalore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; the printed address is where the app's requests
		// go.
		System.out.println("Backend replacement at " + TestBackend.start().baseUrl());
		TestBackend.newDevice("358240051111110");
		// The first-time dialog waits for a position, and the host provides none of its own.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.93);
		fix.setLongitude(77.62);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<? extends Activity> screen = NewSplashActivity.class;
		// At most 5 screens, so that screens opening one another cannot loop forever.
		for (int i = 0; screen != null && i < 5; i++) {
			final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			settle();
			print(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The terms page opens nothing by itself until Next is pressed.
			if (next == null && activity instanceof LicenseActivity) {
				activity.findViewById(R.id.next).performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
			intent = next;
			// The next screen is the class named in the started intent. The walk ends when a
			// screen starts nothing.
			screen = next == null ? null
					: Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	/** Lets Volley's answers and the app's follow-up requests arrive. */
	private static void settle() {
		// Waits 3 s of wall time while idling the looper. This is below await's 10 s limit, so it
		// never times out.
		final long end = System.currentTimeMillis() + 3000;
		TestBackend.await(() -> System.currentTimeMillis() > end);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  -- dialog");
			printTexts(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private static void printTexts(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
