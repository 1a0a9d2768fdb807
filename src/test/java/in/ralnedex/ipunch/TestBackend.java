package in.ralnedex.ipunch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import in.ralnedex.backend.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend replacement once in the test JVM, points the app's address setting at it
 * (before GlobalUrls is first read), and waits for Volley's answers on the main looper.
 */
public final class TestBackend {

	private static Backend backend;

	private TestBackend() {
	}

	public static synchronized Backend start() {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("ipunch.url_base", backend.baseUrl());
		}
		return backend;
	}

	/** A phone with its own device id, so that each test registers a new user. */
	public static void newDevice(String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(deviceId);
	}

	/** Idles the main looper, where Volley delivers, until the condition holds (10 s at most). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
