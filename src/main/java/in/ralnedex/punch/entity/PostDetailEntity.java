/*
 * Holds the full detail of a single post as a mutable bean: the author, category, city and area
 * objects, a set of string fields, and a map from string keys to integer counts. It mirrors many
 * MyWorldPost fields, but some have different names (city and area for the two locations, time for
 * the post time) and some have different types (the abuse count is a String rather than an int).
 * Unlike MyWorldPost, it doesn't implement Serializable, so passing an instance to
 * ObjectOutputStream.writeObject throws NotSerializableException.
 */
package in.ralnedex.punch.entity;

import java.util.HashMap;

public class PostDetailEntity {
	private PostAuthor author;
	private String userReaction;

	private PostCategory category;
	/**
	 * The time is a plain string; no format is enforced here.
	 */
	private String time;

	private PostLocation city;
	private PostLocation area;
	private String postRId;
	private String postClass;
	private String postLatitude;
	private String postLongitude;
	private String postImage;
	private String inPosted;
	private String inUserPostEmoted;
	private String outPostCategory;
	private String outPostLocation;
	private String postId;
	private String postGroup;
	private String postCaption;
    /**
     * The map has no initializer, so getReactionsMap returns null until setReactionsMap is called.
     * PostExpresionEntity, by contrast, starts with an empty map.
     */
    private HashMap<String, Integer> reactionsMap;

	/**
	 * The abuse count is stored as text. Converting it to the int used by MyWorldPost (for
	 * example, "2" to 2) is left to callers, and Integer.parseInt throws on null or non-numeric
	 * text.
	 */
	private String reportedAbuse;
	private String expressionCount;

	/**
	 * Returns the stored map itself rather than a copy, so a caller that adds or removes entries
	 * changes this entity's state too.
	 */
	public HashMap<String, Integer> getReactionsMap() {
		return reactionsMap;
	}

	public void setReactionsMap(HashMap<String, Integer> reactionsMap) {
		this.reactionsMap = reactionsMap;
	}

	public String getUserReaction() {
		return userReaction;
	}

	public void setUserReaction(String userReaction) {
		this.userReaction = userReaction;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public PostAuthor getAuthor() {
		return author;
	}

	public void setAuthor(PostAuthor author) {
		this.author = author;
	}

	public PostCategory getCategory() {
		return category;
	}

	public void setCategory(PostCategory category) {
		this.category = category;
	}

	public PostLocation getCity() {
		return city;
	}

	public void setCity(PostLocation city) {
		this.city = city;
	}

	public PostLocation getArea() {
		return area;
	}

	public void setArea(PostLocation area) {
		this.area = area;
	}

	public String getPostRId() {
		return postRId;
	}

	public void setPostRId(String postRId) {
		this.postRId = postRId;
	}

	public String getPostClass() {
		return postClass;
	}

	public void setPostClass(String postClass) {
		this.postClass = postClass;
	}

	public String getPostLatitude() {
		return postLatitude;
	}

	public void setPostLatitude(String postLatitude) {
		this.postLatitude = postLatitude;
	}

	public String getPostLongitude() {
		return postLongitude;
	}

	public void setPostLongitude(String postLongitude) {
		this.postLongitude = postLongitude;
	}

	public String getPostImage() {
		return postImage;
	}

	public void setPostImage(String postImage) {
		this.postImage = postImage;
	}

	public String getInPosted() {
		return inPosted;
	}

	public void setInPosted(String inPosted) {
		this.inPosted = inPosted;
	}

	public String getInUserPostEmoted() {
		return inUserPostEmoted;
	}

	public void setInUserPostEmoted(String inUserPostEmoted) {
		this.inUserPostEmoted = inUserPostEmoted;
	}

	public String getOutPostCategory() {
		return outPostCategory;
	}

	public void setOutPostCategory(String outPostCategory) {
		this.outPostCategory = outPostCategory;
	}

	public String getOutPostLocation() {
		return outPostLocation;
	}

	public void setOutPostLocation(String outPostLocation) {
		this.outPostLocation = outPostLocation;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostGroup() {
		return postGroup;
	}

	public void setPostGroup(String postGroup) {
		this.postGroup = postGroup;
	}

	public String getReportedAbuse() {
		return reportedAbuse;
	}

	public void setReportedAbuse(String reportedAbuse) {
		this.reportedAbuse = reportedAbuse;
	}

	public String getExpressionCount() {
		return expressionCount;
	}

	public void setExpressionCount(String expressionCount) {
		this.expressionCount = expressionCount;
	}

	public String getPostCaption() {
		return postCaption;
	}

	public void setPostCaption(String postCaption) {
		this.postCaption = postCaption;
	}
}
