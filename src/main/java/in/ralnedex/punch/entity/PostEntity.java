package in.ralnedex.punch.entity;

/**
 * A post of a profile; only the count of these is shown.
 */
public class PostEntity {

	/**
	 * Setters only. Nothing here reads these values.
	 */
	private String id;
	private String group;
	private String image;
	private String title;
	private String date;

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
