/*
 * Holds one location as a serializable bean of nine string fields with plain accessors.
 * MyWorldPost keeps two instances, for city and area, so serializing a post writes its locations
 * too. Nothing checks or relates the fields to each other, and each stays null until set.
 */
package in.ralnedex.punch.entity;

import java.io.Serializable;

public class PostLocation implements Serializable{
	private String locationId;
	private String locationGroup;
	private String locationRId;
	/**
	 * The type is free text, and nothing here restricts it or ties it to whether the instance sits
	 * in a post's city or area field.
	 */
	private String locationType;
	private String locationName;
	private String inPostLocation;
	/**
	 * The accessors spell this name with a lowercase u, so introspection names the property
	 * inuserLocationFollowed. Changing the casing of the accessors would change that name for any
	 * bean-based mapping.
	 */
	private String inuserLocationFollowed;
	private String inSystemHasLocation;
	private String locationClass;
	
	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	public String getLocationGroup() {
		return locationGroup;
	}
	public void setLocationGroup(String locationGroup) {
		this.locationGroup = locationGroup;
	}
	public String getLocationRId() {
		return locationRId;
	}
	public void setLocationRId(String locationRId) {
		this.locationRId = locationRId;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getInPostLocation() {
		return inPostLocation;
	}
	public void setInPostLocation(String inPostLocation) {
		this.inPostLocation = inPostLocation;
	}
	public String getInuserLocationFollowed() {
		return inuserLocationFollowed;
	}
	public void setInuserLocationFollowed(String inuserLocationFollowed) {
		this.inuserLocationFollowed = inuserLocationFollowed;
	}
	public String getInSystemHasLocation() {
		return inSystemHasLocation;
	}
	public void setInSystemHasLocation(String inSystemHasLocation) {
		this.inSystemHasLocation = inSystemHasLocation;
	}
	public String getLocationClass() {
		return locationClass;
	}
	public void setLocationClass(String locationClass) {
		this.locationClass = locationClass;
	}

}
