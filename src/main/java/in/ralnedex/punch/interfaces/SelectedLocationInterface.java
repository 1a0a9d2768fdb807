/*
 * Declares callbacks to add or remove a CityEntity as a location.
 */
package in.ralnedex.punch.interfaces;

import in.ralnedex.punch.entity.CityEntity;

public interface SelectedLocationInterface {

	void addLocation(CityEntity entity);
	
	void removeLocation(CityEntity entity);
}
