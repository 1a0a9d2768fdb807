/*
 * Holder for one partner business: text fields plus a list of tags. The tags reuse CategoryEntity,
 * so each tag has the same name, id and group fields as a category.
 */
package in.ralnedex.punch.entity;

import java.util.ArrayList;

/**
 * A partner business; tags is empty, never null, when the reply has no impact areas.
 */
public class PartnerEntity {

	private String name;
	private String image;
	private String aboutUs;
	private String link;
	private String effectiveLocation;
	/**
	 * Initialised so getTags returns a list before setTags is called; setTags stores the caller's
	 * list itself.
	 */
	private ArrayList<CategoryEntity> tags = new ArrayList<CategoryEntity>();

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public String getLink() {
		return link;
	}

	public String getEffectiveLocation() {
		return effectiveLocation;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this partner.
	 */
	public ArrayList<CategoryEntity> getTags() {
		return tags;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setEffectiveLocation(String effectiveLocation) {
		this.effectiveLocation = effectiveLocation;
	}

	public void setTags(ArrayList<CategoryEntity> tags) {
		this.tags = tags;
	}
}
