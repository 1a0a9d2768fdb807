/*
 * Holder for one profile, filled by setters. Points start as "0" and each list starts empty, so a
 * reader gets a zero count rather than a null when a reply leaves them out. The boolean follow
 * flag is kept apart from the list of followed users.
 */
package in.ralnedex.punch.entity;

import java.util.ArrayList;

/**
 * A user profile; the lists are empty and the points "0" until the reply sets them.
 */
public class UserProfileEntity {

	private String id;
	private String group;
	private String name;
	private String image;
	private String city;
	private String title;
	/**
	 * Strings, so they can be shown as they are; parse them before doing any arithmetic.
	 */
	private String pointsAcquired = "0";
	private String pointsAvailable = "0";
	/**
	 * Each setter below stores the caller's list itself, replacing this initial empty one.
	 */
	private ArrayList<PostEntity> posts = new ArrayList<PostEntity>();
	/**
	 * Has a setter but no getter.
	 */
	private ArrayList<ReactionEntity> reactions = new ArrayList<ReactionEntity>();
	private ArrayList<FollowingEntity> followers = new ArrayList<FollowingEntity>();
	private ArrayList<FollowingEntity> following = new ArrayList<FollowingEntity>();
	/**
	 * Read by isFollowing() and written by setFollowing(boolean). These share names with
	 * getFollowing() and setFollowing(ArrayList): setFollowing(true) sets the flag, while
	 * setFollowing(list) replaces the list. A null argument can only bind to the list version,
	 * because boolean is a primitive.
	 */
	private boolean followed;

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

	public String getTitle() {
		return title;
	}

	public String getPointsAcquired() {
		return pointsAcquired;
	}

	public String getPointsAvailable() {
		return pointsAvailable;
	}

	public ArrayList<PostEntity> getPosts() {
		return posts;
	}

	public ArrayList<FollowingEntity> getFollowers() {
		return followers;
	}

	public ArrayList<FollowingEntity> getFollowing() {
		return following;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPointsAcquired(String pointsAcquired) {
		this.pointsAcquired = pointsAcquired;
	}

	public void setPointsAvailable(String pointsAvailable) {
		this.pointsAvailable = pointsAvailable;
	}

	public void setPosts(ArrayList<PostEntity> posts) {
		this.posts = posts;
	}

	public void setReactions(ArrayList<ReactionEntity> reactions) {
		this.reactions = reactions;
	}

	public void setFollowers(ArrayList<FollowingEntity> followers) {
		this.followers = followers;
	}

	public void setFollowing(ArrayList<FollowingEntity> following) {
		this.following = following;
	}

	public boolean isFollowing() {
		return followed;
	}

	public void setFollowing(boolean followed) {
		this.followed = followed;
	}
}
