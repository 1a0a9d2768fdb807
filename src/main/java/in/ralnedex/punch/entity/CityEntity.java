package in.ralnedex.punch.entity;

/**
 * A city or an area; the fields are Strings that are null until set.
 */
public class CityEntity {

	/**
	 * Only setters and getters. No value is checked or trimmed.
	 */
	private String cityId;
	private String cityGroup;
	private String cityName;
	private String inSystemHasLocation;

	public String getCityId() {
		return cityId;
	}

	public String getCityGroup() {
		return cityGroup;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityGroup(String cityGroup) {
		this.cityGroup = cityGroup;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Stored but has no getter here.
	 */
	public void setInSystemHasLocation(String inSystemHasLocation) {
		this.inSystemHasLocation = inSystemHasLocation;
	}
}
