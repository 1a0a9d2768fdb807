/*
 * Bundles a post's expression data: a count held as a string, the user's reaction, an int abuse
 * count defaulting to 0, and a map from string keys to integer counts.
 */
package in.ralnedex.punch.entity;

import java.util.HashMap;

public class PostExpresionEntity {
	private String expressionCount;
    private String userReaction;
	private int reportedAbuse;
	/**
	 * Starts as an empty map, so getReactionsMap returns non-null unless setReactionsMap was given
	 * null. The getter hands back this same map, so edits made through it change this entity.
	 */
	private HashMap<String, Integer> reactionsMap = new HashMap<String, Integer>();;

	public String getExpressionCount() {
		return expressionCount;
	}

	public void setExpressionCount(String expressionCount) {
		this.expressionCount = expressionCount;
	}

	public int getReportedAbuse() {
		return reportedAbuse;
	}

	public void setReportedAbuse(int reportedAbuse) {
		this.reportedAbuse = reportedAbuse;
	}

	public String getUserReaction() {
		return userReaction;
	}

	public void setUserReaction(String userReaction) {
		this.userReaction = userReaction;
	}

	public HashMap<String, Integer> getReactionsMap() {
		return reactionsMap;
	}

	public void setReactionsMap(HashMap<String, Integer> reactionsMap) {
		this.reactionsMap = reactionsMap;
	}

}
