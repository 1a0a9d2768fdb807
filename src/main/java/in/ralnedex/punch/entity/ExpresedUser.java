/*
 * Holder for one user who reacted to a post, filled by setters. Every field is a String and stays
 * null until its setter runs.
 */
package in.ralnedex.punch.entity;

/**
 * A user who reacted to a post; details holds the expression.
 */
public class ExpresedUser {

	/**
	 * The id and group pair identifies the reacting user.
	 */
	private String id;
	private String group;
	private String user;
	private String profileImage;
	private String details;
	/**
	 * Text, with no format checked here.
	 */
	private String time;
	private String title;

	public String getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public String getUser() {
		return user;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public String getDetails() {
		return details;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
