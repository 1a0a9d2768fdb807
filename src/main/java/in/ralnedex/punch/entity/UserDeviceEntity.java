package in.ralnedex.punch.entity;

/**
 * The user a device is registered as; existing is "yes" for a known device.
 */
public class UserDeviceEntity {

	/**
	 * Setters only. Nothing here reads these values.
	 */
	private String existing;
	private String status;
	private String id;
	private String group;

	public void setExisting(String existing) {
		this.existing = existing;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
