/*
 * Holder for one row of a follower or following list. Every field is a String and stays null until
 * its setter runs.
 */
package in.ralnedex.punch.entity;

/**
 * A followed or following user; type is "following" or "others".
 */
public class FollowingEntity {

	private String id;
	private String group;
	private String name;
	private String image;
	private String city;
	/**
	 * Compared as text; nothing here limits it to the two values the Javadoc names.
	 */
	private String type;

	public String getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getCity() {
		return city;
	}

	public String getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setType(String type) {
		this.type = type;
	}
}
