/*
 * Holds one reward's id, group, title, rules, description, points, image and code as strings, each
 * with a plain getter and setter and no validation. Points are text, so any arithmetic needs
 * parsing by the caller, for example "50" to 50.
 */
package in.ralnedex.punch.entity;

public class RewardsEntity {

	private String rewardId;
	private String rewardGroup;
	private String rewardTitle;
	private String rewardRules;
	/**
	 * The field and its accessors share the spelling rewardDesription, so bean-based mapping sees
	 * that exact name. Renaming one without the others would split it into two properties.
	 */
	private String rewardDesription;
	private String rewardPoints;
	private String rewardImage;
	private String code;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}

	public String getRewardRules() {
		return rewardRules;
	}

	public void setRewardRules(String rewardRules) {
		this.rewardRules = rewardRules;
	}

	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getRewardGroup() {
		return rewardGroup;
	}

	public void setRewardGroup(String rewardGroup) {
		this.rewardGroup = rewardGroup;
	}

	public String getRewardDesription() {
		return rewardDesription;
	}

	public void setRewardDesription(String rewardDesription) {
		this.rewardDesription = rewardDesription;
	}

	public String getRewardPoints() {
		return rewardPoints;
	}

	public void setRewardPoints(String rewardPoints) {
		this.rewardPoints = rewardPoints;
	}

	public String getRewardImage() {
		return rewardImage;
	}

	public void setRewardImage(String rewardImage) {
		this.rewardImage = rewardImage;
	}

}
