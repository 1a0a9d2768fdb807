/*
 * Declares callbacks to add or remove a CategoryEntity selection.
 */
package in.ralnedex.punch.interfaces;

import in.ralnedex.punch.entity.CategoryEntity;

public interface SelectedCategoryInterface {

	void addCategory(CategoryEntity entity);
	
	void removeCategory(CategoryEntity entity);
}
