package in.ralnedex.punch.adapter;

import android.app.Activity;

import in.ralnedex.punch.entity.CategoryEntity;

import java.util.List;

/**
 * Category list of the photo screen; the same rows as the search category list.
 */
public class PhotoCategoryAdapter extends SearchCategoryAdapter {

	public PhotoCategoryAdapter(Activity activity,
			List<CategoryEntity> categories) {
		// Passes the list straight on. All row behaviour is the search adapter's.
		super(activity, categories);
	}
}
