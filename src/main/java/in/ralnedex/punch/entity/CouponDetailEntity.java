/*
 * Mutable holder for one reward and its business, filled field by field through setters. Every
 * value is a String, including the points and the expiry date, so a reader that needs a number or
 * a date has to parse it. Getters exist only for the reward's own fields from id to
 * certificateImage; the business fields, the expiry date and the two "in" fields have setters
 * alone.
 */
package in.ralnedex.punch.entity;

/**
 * One reward with its business; the misspelt names follow the parser that fills them.
 */
public class CouponDetailEntity {

	/**
	 * The id and group pair together identify a reward; the reward list sends both to the detail
	 * page.
	 */
	private String id;
	private String group;
	private String title;
	private String description;
	private String rules;
	/**
	 * Text, not a number: compare or subtract only after parsing. A null or non-numeric value
	 * makes Integer.parseInt throw.
	 */
	private String requiredPoints;
	private String image;
	private String certificateImage;
	/**
	 * Kept as text with no format checked here.
	 */
	private String expiryDate;
	private String inBusinessReward;
	private String inUserRewawrdClaimed;
	private String businesName;
	private String businessLocation;
	private String businessPhone;
	private String businessEmail;
	private String businessOutBusinessReward;
	/**
	 * The business is identified by its own id and group pair, separate from the reward's.
	 */
	private String businessId;
	private String businessGroup;

	public String getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getRules() {
		return rules;
	}

	public String getRequiredPoints() {
		return requiredPoints;
	}

	public String getImage() {
		return image;
	}

	public String getCertificateImage() {
		return certificateImage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public void setRequiredPoints(String requiredPoints) {
		this.requiredPoints = requiredPoints;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCertificateImage(String certificateImage) {
		this.certificateImage = certificateImage;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setInBusinessReward(String inBusinessReward) {
		this.inBusinessReward = inBusinessReward;
	}

	public void setInUserRewawrdClaimed(String inUserRewawrdClaimed) {
		this.inUserRewawrdClaimed = inUserRewawrdClaimed;
	}

	public void setBusinesName(String businesName) {
		this.businesName = businesName;
	}

	public void setBusinessLocation(String businessLocation) {
		this.businessLocation = businessLocation;
	}

	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}

	public void setBusinessEmail(String businessEmail) {
		this.businessEmail = businessEmail;
	}

	public void setBusinessOutBusinessReward(String businessOutBusinessReward) {
		this.businessOutBusinessReward = businessOutBusinessReward;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setBusinessGroup(String businessGroup) {
		this.businessGroup = businessGroup;
	}
}
