package in.ralnedex.punch.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue, made once by MainApplication.
 */
public class RequestManager {

	private static RequestQueue queue;

	private RequestManager() {
	}

	/**
	 * Uses the application context so the queue holds no activity. getRequestQueue returns null
	 * until this has run.
	 */
	public static void init(Context ctx) {
		queue = Volley.newRequestQueue(ctx.getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		return queue;
	}
}
