package in.ralnedex.punch.fragmnets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ralnedex.ipunch.MainApplication;
import in.ralnedex.ipunch.R;
import in.ralnedex.punch.interfaces.NextPageCallback;

/**
 * Last page of the first-time preferences dialog. Its button hands over to the callback, which
 * checks and saves the picks and closes the dialog.
 */
public class FirstTimeSaveFragment extends Fragment {

	/**
	 * Set only by newInstance. An instance made any other way has no callback.
	 */
	private NextPageCallback nextPageCallback;

	public static FirstTimeSaveFragment newInstance(
			NextPageCallback nextPageCallback) {
		FirstTimeSaveFragment fragment = new FirstTimeSaveFragment();
		fragment.nextPageCallback = nextPageCallback;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_first_time_save,
				container, false);
		// Fonts are applied to the inflated tree before it is returned.
		MainApplication.SetFonts(v);
		v.findViewById(R.id.first_time_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						nextPageCallback.dismiss();
					}
				});
		return v;
	}
}
