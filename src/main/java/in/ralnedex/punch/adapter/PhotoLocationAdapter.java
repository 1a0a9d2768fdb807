package in.ralnedex.punch.adapter;

import android.app.Activity;

import in.ralnedex.punch.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * City or area list of the photo screen; the same rows as the search city list. A city without
 * areas comes as a null list, which is shown as an empty one.
 */
public class PhotoLocationAdapter extends SearchCityAdapter {

	public PhotoLocationAdapter(Activity activity, List<CityEntity> locations) {
		// The base adapter never gets a null list. A non-null list is passed as it is.
		super(activity, locations != null ? locations
				: new ArrayList<CityEntity>());
	}
}
