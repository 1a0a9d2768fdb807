// Stand-in for Play services' LocationClient, handing on to Android's LocationManager. connect() calls
// onConnected on the main looper at once; getLastLocation answers the newest last known location of the
// enabled providers; updates come from the GPS and network providers and go to the gms LocationListener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager manager;
	private final ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	/**
	 * The failure listener is ignored here; Play services reports failed connections to it.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected)
			return;
		connected = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected)
				callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
				last = location;
		}
		return last;
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener forward = listener::onLocationChanged;
		forwards.put(listener, forward);
		// Only providers enabled at this call are used and the request's priority is ignored,
		// unlike Play services, which chooses its sources by that priority.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
			if (manager.isProviderEnabled(provider))
				manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = forwards.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}
}
