/*
 * Holder for the category attached to a post, filled field by field through setters. Only the id,
 * group, name and expression list can be read back; the rest have setters alone.
 */
package in.ralnedex.punch.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The category of a post; Serializable because MyWorldPost holds it.
 */
public class PostCategory implements Serializable {

	/**
	 * The category's id and group pair, stored as text.
	 */
	private String categoryId;
	private String categoryGroup;
	private String categoryName;
	private String categoryRId;
	private String categoryClass;
	private String categoryImageName;
	private String categoryImageExtension;
	private String inPostCategory;
	private String inSystemHasCategory;
	private String inUserCategoryFollowed;
	/**
	 * Unlike CategoryEntity, this starts null and stays null until setExpression. When the
	 * enclosing post is serialized, this list is written too, so the list passed in must itself be
	 * Serializable (ArrayList is); otherwise serialization throws NotSerializableException.
	 */
	private List<String> expression;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryGroup() {
		return categoryGroup;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public List<String> getExpression() {
		return expression;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryGroup(String categoryGroup) {
		this.categoryGroup = categoryGroup;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryRId(String categoryRId) {
		this.categoryRId = categoryRId;
	}

	public void setCategoryClass(String categoryClass) {
		this.categoryClass = categoryClass;
	}

	public void setCategoryImageName(String categoryImageName) {
		this.categoryImageName = categoryImageName;
	}

	public void setCategoryImageExtension(String categoryImageExtension) {
		this.categoryImageExtension = categoryImageExtension;
	}

	public void setInPostCategory(String inPostCategory) {
		this.inPostCategory = inPostCategory;
	}

	public void setInSystemHasCategory(String inSystemHasCategory) {
		this.inSystemHasCategory = inSystemHasCategory;
	}

	public void setInUserCategoryFollowed(String inUserCategoryFollowed) {
		this.inUserCategoryFollowed = inUserCategoryFollowed;
	}

	public void setExpression(List<String> expression) {
		this.expression = expression;
	}
}
