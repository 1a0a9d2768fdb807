/*
 * Supplies the welcome page as a fragment with no state of its own: its view is inflated from a
 * layout resource and handed to MainApplication.SetFonts before it is returned.
 */
package in.ralnedex.punch.fragmnets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;

/**
 * First page of the first-time preferences dialog: a static welcome text.
 */
public class FirstTimeWelcomeFragment extends Fragment {

	public static FirstTimeWelcomeFragment newInstance() {
		return new FirstTimeWelcomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself;
		// attaching it here as well would add it twice.
		View v = inflater.inflate(R.layout.fragment_first_time_welcome,
				container, false);
		MainApplication.SetFonts(v);
		return v;
	}
}
