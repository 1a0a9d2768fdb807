package in.ralnedex.ipunch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import in.ralnedex.backend.Backend;
import in.ralnedex.punch.network.RequestManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend replacement once in the test JVM, points the app's address setting at it
 * (before GlobalUrls is first read), and waits for Volley's answers on the main looper. A test's
 * queue is cancelled when the next test starts, so that no late answer reaches its screens.
 */
public final class TestBackend {

	private static Backend backend;
	private static RequestQueue queue;

	private TestBackend() {
	}

	/**
	 * Synchronized, and the backend starts only once per JVM. Each call still replaces the tracked
	 * queue.
	 */
	public static synchronized Backend start() {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("ipunch.url_base", backend.baseUrl());
		}
		// A different queue than the one saved belongs to an earlier test. Its requests are
		// cancelled and its threads stopped.
		if (queue != null && queue != RequestManager.getRequestQueue()) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
		queue = RequestManager.getRequestQueue();
		return backend;
	}

	/** A phone with its own device id, so that each test registers a new user. */
	public static void newDevice(String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(deviceId);
	}

	/** Whether every request of the app's queue has been answered. */
	public static boolean answered() {
		final int[] open = new int[1];
		// Used only to count: the filter is called once per request still in the queue and always
		// returns false, so nothing is cancelled.
		RequestManager.getRequestQueue().cancelAll(request -> open[0]++ < 0);
		return open[0] == 0;
	}

	/** Idles the main looper, where Volley delivers, until the condition holds (10 s at most). */
	public static void await(BooleanSupplier done) {
		// Wall-clock limit, because Volley answers on its own threads in real time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Runs messages already due on the main looper. The sleep gives Volley's threads time
			// to answer.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A server that answers each "METHOD /path" from the map (read at each request) and fails the rest. */
	public static HttpServer fake(final Map<String, String> answers) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Keyed by method, a space and the path; the query string is not part of the key.
			String answer = answers.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			byte[] out = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
			// The length is sent in advance and matches the body exactly, "{}" for unmapped
			// requests.
			ex.sendResponseHeaders(answer == null ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return server;
	}
}
