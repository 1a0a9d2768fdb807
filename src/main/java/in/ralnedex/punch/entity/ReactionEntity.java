/*
 * Holds one reaction's emotion, group, id, image and title as plain strings, set and read through
 * accessors with no checks.
 */
package in.ralnedex.punch.entity;

/**
 * No constructor is declared, so each field is null until its setter runs.
 */
public class ReactionEntity {

	private String emotion;
	private String group;
	private String id;
	private String image;
	private String title;

	public String getEmotion() {
		return emotion;
	}

	public String getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
