package in.ralnedex.punch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the active network for the request statistics.
 */
public class Connectivity {

	/**
	 * "none" without a connected network, else "wifi", "mobile" or "other".
	 */
	public static String getConnectionType(Context c) {
		NetworkInfo info = ((ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none.
		if (info == null || !info.isConnected())
			return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// Any other type, such as ethernet or bluetooth, is reported as other.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}
}
