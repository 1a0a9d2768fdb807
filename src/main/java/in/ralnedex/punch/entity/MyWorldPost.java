/*
 * Holds one post as a mutable, serializable bean: callers fill it through setters after the
 * no-argument constructor and read it back through getters, with no validation or derived values
 * anywhere. Most fields are plain strings, including coordinates, counts and time, so any parsing
 * happens in callers. The post refers to its author, its category and two locations (city and
 * area) by object reference. Java serialization writes those objects along with the post, so each
 * of their types must be serializable for a write to succeed. Two boolean flags and the abuse
 * count start as false and zero rather than null.
 */
package in.ralnedex.punch.entity;

import java.io.Serializable;

public class MyWorldPost implements Serializable{
	
	private String postId;
	private String postGroup;
	private String postRId;
	private String inUserPostEmoted;
	private String inPosted;
	private String outPostLocation;
	private String outPostCategory;
	private String postCaption;
	private String postClass;
	/**
	 * Latitude and longitude are kept as text; nothing here checks that they parse as numbers or
	 * fall within a valid range.
	 */
	private String postLatitude;
	private String postLongitude;
	private String postImage;
	private String postTime;
    /**
     * The fields start with "is", but the accessors are isImageLoaded/setImageLoaded and
     * isDetailPageNotification/setDetailPageNotification, so JavaBeans introspection names the
     * properties imageLoaded and detailPageNotification. Neither flag is transient, so both are
     * serialized with the post.
     */
    private boolean isImageLoaded = false;
    private boolean isDetailPageNotification = false;
	
	private PostAuthor author;
	private PostCategory category;
	/**
	 * City and area share the PostLocation type and are told apart only by which field holds them.
	 */
	private PostLocation locationCity;
	private PostLocation locationArea;
	
	private String expressionCount;
	/**
	 * Here the abuse count is an int defaulting to 0, while PostDetailEntity stores it as a
	 * String. Copying between the two needs a conversion: Integer.parseInt("3") gives 3 and throws
	 * on null or non-numeric text.
	 */
	private int reportedAbuse = 0;
	
	public boolean isDetailPageNotification() {
		return isDetailPageNotification;
	}

	public void setDetailPageNotification(boolean isDetailPageNotification) {
		this.isDetailPageNotification = isDetailPageNotification;
	}

	public boolean isImageLoaded() {
		return isImageLoaded;
	}

	public void setImageLoaded(boolean isImageLoaded) {
		this.isImageLoaded = isImageLoaded;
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

	public PostLocation getLocationCity() {
		return locationCity;
	}

	public void setLocationCity(PostLocation locationCity) {
		this.locationCity = locationCity;
	}
	public PostLocation getLocationArea() {
		return locationArea;
	}
	public void setLocationArea(PostLocation locationArea) {
		this.locationArea = locationArea;
	}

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

	public String getPostRId() {
		return postRId;
	}

	public void setPostRId(String postRId) {
		this.postRId = postRId;
	}

	public String getInUserPostEmoted() {
		return inUserPostEmoted;
	}

	public void setInUserPostEmoted(String inUserPostEmoted) {
		this.inUserPostEmoted = inUserPostEmoted;
	}

	public String getInPosted() {
		return inPosted;
	}

	public void setInPosted(String inPosted) {
		this.inPosted = inPosted;
	}

	public String getOutPostLocation() {
		return outPostLocation;
	}

	public void setOutPostLocation(String outPostLocation) {
		this.outPostLocation = outPostLocation;
	}

	public String getOutPostCategory() {
		return outPostCategory;
	}

	public void setOutPostCategory(String outPostCategory) {
		this.outPostCategory = outPostCategory;
	}

	

	public String getPostClass() {
		return postClass;
	}

	public void setPostClass(String postClass) {
		this.postClass = postClass;
	}

	public String getPostImage() {
		return postImage;
	}

	public void setPostImage(String postImage) {
		this.postImage = postImage;
	}

	public String getPostLongitude() {
		return postLongitude;
	}

	public void setPostLongitude(String postLongitude) {
		this.postLongitude = postLongitude;
	}

	public String getPostLatitude() {
		return postLatitude;
	}

	public void setPostLatitude(String postLatitude) {
		this.postLatitude = postLatitude;
	}

	public String getPostCaption() {
		return postCaption;
	}

	public void setPostCaption(String postCaption) {
		this.postCaption = postCaption;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	
}
