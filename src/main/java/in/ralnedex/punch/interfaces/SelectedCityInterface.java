/*
 * Declares callbacks to add or remove a CityEntity selection.
 */
package in.ralnedex.punch.interfaces;

import in.ralnedex.punch.entity.CityEntity;

public interface SelectedCityInterface {

	void addCity(CityEntity entity);
	
	void removeCity(CityEntity entity);
}
