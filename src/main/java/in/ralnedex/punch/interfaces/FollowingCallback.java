/*
 * Declares callbacks to follow an entity or unfollow by its id string.
 */
package in.ralnedex.punch.interfaces;

import in.ralnedex.punch.entity.FollowingEntity;

public interface FollowingCallback {
	
	public void follow(FollowingEntity follow);
	
	public void unfollow(String followId);

}
