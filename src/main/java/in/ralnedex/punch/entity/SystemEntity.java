/*
 * Holds system-wide settings as strings: identity fields, a name, base addresses for users and
 * posts, the terms text with its date and address, and two update indicators. Every field has a
 * plain getter and setter with no checks, and values stay null until set.
 */
package in.ralnedex.punch.entity;

public class SystemEntity {

	private String id;
	private String group;
	private String rId;
	private String rClass;
	private String name;
	private String userBaseUrl;
	private String postBaseUrl;
	private String termsCondition;
	private String termsDated;
	/**
	 * The update indicators are strings rather than booleans, so callers must compare the text
	 * themselves and handle null before comparing.
	 */
	private String updateMandatory;
	private String updateAvailable;
	private String tcUrl;
	
	public String getTcUrl() {
		return tcUrl;
	}

	public void setTcUrl(String tcUrl) {
		this.tcUrl = tcUrl;
	}

	/**
	 * The accessors getrId and setrId keep a lowercase r, so introspection names the property rId,
	 * which matches the field.
	 */
	public String getrId() {
		return rId;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

	public String getrClass() {
		return rClass;
	}

	public void setrClass(String rClass) {
		this.rClass = rClass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateAvailable() {
		return updateAvailable;
	}

	public void setUpdateAvailable(String updateAvailable) {
		this.updateAvailable = updateAvailable;
	}

	public String getUpdateMandatory() {
		return updateMandatory;
	}

	public void setUpdateMandatory(String updateMandatory) {
		this.updateMandatory = updateMandatory;
	}

	public String getTermsCondition() {
		return termsCondition;
	}

	public void setTermsCondition(String termsCondition) {
		this.termsCondition = termsCondition;
	}

	public String getTermsDated() {
		return termsDated;
	}

	public void setTermsDated(String termsDated) {
		this.termsDated = termsDated;
	}

	public String getPostBaseUrl() {
		return postBaseUrl;
	}

	public void setPostBaseUrl(String postBaseUrl) {
		this.postBaseUrl = postBaseUrl;
	}

	public String getUserBaseUrl() {
		return userBaseUrl;
	}

	public void setUserBaseUrl(String userBaseUrl) {
		this.userBaseUrl = userBaseUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	

}
