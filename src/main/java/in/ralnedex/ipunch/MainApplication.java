/*
 * Sets up process-wide state when the application starts. It initialises RequestManager, whose
 * queue activities such as CouponDetailActivity take later, and loads two bundled typefaces into
 * static fields that screens read directly. It also sets AQuery's network and bitmap cache limits.
 * SetFonts applies the normal typeface across a view tree, isLoggedIn reports the Facebook session
 * held in the static mSimpleFacebook, and onLowMemory empties AQuery's bitmap cache.
 */
package in.ralnedex.ipunch;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;

import in.ralnedex.punch.network.RequestManager;

public class MainApplication extends Application {

	public static boolean uploadRunning = false;
	public static Typeface tfNormal;
	private static Typeface tfIttalic;
	public final static int RESULT_LOAD_IMAGE = 101;

	public static SimpleFacebook mSimpleFacebook = null;

	@Override
	public void onCreate() {
		super.onCreate();

		init();

		tfNormal = Typeface.createFromAsset(getAssets(),
				"fonts/champ_bold.ttf");
		tfIttalic = Typeface.createFromAsset(getAssets(),
				"fonts/champ_italic.ttf");

		AjaxCallback.setNetworkLimit(8);
		BitmapAjaxCallback.setIconCacheLimit(20);
		BitmapAjaxCallback.setCacheLimit(40);
		// 400 * 400 gives a limit of 160000 pixels.
		BitmapAjaxCallback.setPixelLimit(400 * 400);
		BitmapAjaxCallback.setMaxPixelLimit(2000000);

	}

	private void init() {
		RequestManager.init(this);
	}

	/**
	 * Walks the tree depth-first, recursing into each ViewGroup's children and giving every
	 * TextView, Buttons included, the tfNormal typeface.
	 */
	public static void SetFonts(View v) {

		// Any exception ends the walk silently, leaving views not yet visited unchanged.
		try {

			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					SetFonts(child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(tfNormal);
			}
		} catch (Exception e) {

		}

	}

	public static boolean isLoggedIn() {
		boolean facebookLogin = false;

		// Reports false when no SimpleFacebook instance has been stored.
		if (mSimpleFacebook != null) {
			facebookLogin = mSimpleFacebook.isLogin();
		}
		return facebookLogin;
	}
	
	@Override
	public void onLowMemory() {
		// Frees the bitmap memory cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}

}
