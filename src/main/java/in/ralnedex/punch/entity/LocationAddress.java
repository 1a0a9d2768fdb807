package in.ralnedex.punch.entity;

/**
 * A geocoded address; any part may be null.
 */
public class LocationAddress {

	/**
	 * Public and mutable. The constructor sets them, but callers can change them later.
	 */
	public String streetName;
	public String cityName;
	public String countryName;

	public LocationAddress(String streetName, String cityName, String countryName) {
		this.streetName = streetName;
		this.cityName = cityName;
		this.countryName = countryName;
	}
}
