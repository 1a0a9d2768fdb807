/*
 * Plain holder for one category, filled field by field through setters. Only name, id, group and
 * expressions can be read back; imageName, imageExtension and rid have setters alone.
 */
package in.ralnedex.punch.entity;

import java.util.ArrayList;

/**
 * A category as the category list and the partner tags give it; expressions is empty, never null, when the reply has none.
 */
public class CategoryEntity {

	private String name;
	private String categoryId;
	private String categoryGroup;
	private String imageName;
	private String imageExtension;
	private String rid;
	/**
	 * Initialised here so getExpressions returns a list even if setExpressions is never called;
	 * setExpressions stores the caller's list itself rather than a copy.
	 */
	private ArrayList<String> expressions = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryGroup() {
		return categoryGroup;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this entity.
	 */
	public ArrayList<String> getExpressions() {
		return expressions;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryGroup(String categoryGroup) {
		this.categoryGroup = categoryGroup;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageExtension(String imageExtension) {
		this.imageExtension = imageExtension;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setExpressions(ArrayList<String> expressions) {
		this.expressions = expressions;
	}
}
