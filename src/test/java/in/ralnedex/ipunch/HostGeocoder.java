/*
 * Robolectric shadow of Geocoder whose reverse lookup ignores the coordinates and the result
 * limit. It returns a one-element list holding a fixed address with two address lines, a locality
 * and a country, built in the default locale.
 */
package in.ralnedex.ipunch;

import android.location.Address;
import android.location.Geocoder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder (Robolectric has none that answers): every fix lies in Koramangala, Bangalore. */
@Implements(Geocoder.class)
public class HostGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "80 Feet Road, Koramangala");
		address.setAddressLine(1, "Bangalore");
		address.setLocality("Bangalore");
		address.setCountryName("India");
		return Arrays.asList(address);
	}
}
