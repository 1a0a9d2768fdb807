/*
 * Converts a profile JSON response into one UserProfileEntity by walking its "reactions",
 * "posted", "following", "followers" and "details" sections in turn, copying string fields into
 * reaction, post and following entities. Each list is built fresh and passed to the profile
 * through its setter. Follower entries are also compared with the logged-in user held in
 * GlobalVariable to flag whether that user follows this profile. All parsing sits in one try
 * block, so the first required key that is missing or of the wrong type stops the walk, and the
 * profile comes back with only the fields set before that point.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.FollowingEntity;
import in.ralnedex.punch.entity.PostEntity;
import in.ralnedex.punch.entity.ReactionEntity;
import in.ralnedex.punch.entity.UserProfileEntity;
import in.ralnedex.punch.util.GlobalVariable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileParser {

	/**
	 * Section keys are read with getJSON* calls, which throw and end parsing. Leaf fields use
	 * optString, which yields an empty string for a missing key instead of failing.
	 */
	public UserProfileEntity parseResponse(JSONObject jObject) {
		UserProfileEntity entity = new UserProfileEntity();
		try {
			JSONArray reactionArray = jObject.getJSONArray("reactions");
			ArrayList<ReactionEntity> reactionList = new ArrayList<ReactionEntity>();
			for (int i = 0; i < reactionArray.length(); i++) {
				JSONObject reactionObject = reactionArray.getJSONObject(i);

				ReactionEntity reactionEntity = new ReactionEntity();
				reactionEntity.setEmotion(reactionObject.optString("emotion"));
				reactionEntity.setGroup(reactionObject.optString("group"));
				reactionEntity.setId(reactionObject.optString("id"));
				reactionEntity.setImage(reactionObject.optString("image"));
				reactionEntity.setTitle(reactionObject.optString("title"));

				reactionList.add(reactionEntity);
			}
			entity.setReactions(reactionList);

			JSONArray postedArray = jObject.getJSONArray("posted");
			ArrayList<PostEntity> postedList = new ArrayList<PostEntity>();
			for (int i = 0; i < postedArray.length(); i++) {
				JSONObject postObject = postedArray.getJSONObject(i);

				PostEntity postEntity = new PostEntity();

				postEntity.setGroup(postObject.optString("group"));
				postEntity.setId(postObject.optString("id"));
				postEntity.setImage(postObject.optString("image"));
				postEntity.setTitle(postObject.optString("title"));

				postedList.add(postEntity);
			}
			entity.setPosts(postedList);

			// "following" is either an object with "common"/"others" arrays or a plain array
			Object following = jObject.get("following");


			// An object means the entries are split into "common" and "others". Anything else is
			// read as a plain array, and a value that is not an array throws and ends parsing.
			if (following instanceof JSONObject) {
				JSONObject followingJSONObject = jObject
						.getJSONObject("following");
				JSONArray commonArray = followingJSONObject
						.getJSONArray("common");
				// Common entries are tagged "following" and the "others" entries are appended
				// after them tagged "others", so one list keeps both groups in that order.
				ArrayList<FollowingEntity> followingList = new ArrayList<FollowingEntity>();
				for (int i = 0; i < commonArray.length(); i++) {
					JSONObject followingObject = commonArray.getJSONObject(i);

					FollowingEntity followingEntity = new FollowingEntity();

					followingEntity.setName(followingObject.optString("name"));
					followingEntity
							.setGroup(followingObject.optString("group"));
					followingEntity.setId(followingObject.optString("id"));
					followingEntity.setImage(followingObject.optString("image"));
					followingEntity.setType("following");
					followingEntity.setCity(followingObject.optString("city"));
					followingList.add(followingEntity);
				}
				JSONArray otherArray = followingJSONObject.getJSONArray("others");
				for (int i = 0; i < otherArray.length(); i++) {
					JSONObject followingObject = otherArray.getJSONObject(i);

					FollowingEntity followingEntity = new FollowingEntity();

					followingEntity.setName(followingObject.optString("name"));
					followingEntity
							.setGroup(followingObject.optString("group"));
					followingEntity.setId(followingObject.optString("id"));
					followingEntity.setImage(followingObject.optString("image"));
					followingEntity.setType("others");
					followingEntity.setCity(followingObject.optString("city"));
					followingList.add(followingEntity);
				}
				entity.setFollowing(followingList);
			} else {
				JSONArray followingArray = jObject
						.getJSONArray("following");
				// With no split, every entry is tagged "following".
				ArrayList<FollowingEntity> followingList = new ArrayList<FollowingEntity>();
				for (int i = 0; i < followingArray.length(); i++) {
					JSONObject followingObject = followingArray.getJSONObject(i);

					FollowingEntity followingEntity = new FollowingEntity();

					followingEntity.setName(followingObject.optString("name"));
					followingEntity
							.setGroup(followingObject.optString("group"));
					followingEntity.setId(followingObject.optString("id"));
					followingEntity.setImage(followingObject.optString("image"));

					followingEntity.setCity(followingObject.optString("city"));
					followingEntity.setType("following");
					followingList.add(followingEntity);
				}
				entity.setFollowing(followingList);
			}

			// Unlike "following", "followers" must be an object holding both "common" and "others"
			// arrays; a plain array here throws.
			JSONObject followersObject = jObject.getJSONObject("followers");
			JSONArray commonFollower = followersObject.getJSONArray("common");
			ArrayList<FollowingEntity> followerList = new ArrayList<FollowingEntity>();
			for (int i = 0; i < commonFollower.length(); i++) {
				JSONObject followerObject = commonFollower.getJSONObject(i);

				FollowingEntity followerEntity = new FollowingEntity();

				followerEntity.setName(followerObject.optString("name"));
				String group = followerObject.optString("group");
				followerEntity.setGroup(group);
				String follID = followerObject.optString("id");
				followerEntity.setId(follID);
				// A follower whose id and group both match the logged-in user sets the profile's
				// boolean following flag; any single match in either array is enough.
				if(follID.equals(GlobalVariable.PUNCH_USER_ID) && group.equals(GlobalVariable.PUNCH_USER_GROUP))
				{
					entity.setFollowing(true);
				}
				followerEntity.setImage(followerObject.optString("image"));
				// As in the following list, common followers are tagged "following" and the rest
				// "others".
				followerEntity.setType("following");
				followerEntity.setCity(followerObject.optString("city"));
				followerList.add(followerEntity);
			}
			
			JSONArray otherFollower = followersObject.getJSONArray("others");
			for (int i = 0; i < otherFollower.length(); i++) {
				JSONObject followerObject = otherFollower.getJSONObject(i);

				FollowingEntity followerEntity = new FollowingEntity();

				followerEntity.setName(followerObject.optString("name"));

				
				String group = followerObject.optString("group");
				followerEntity.setGroup(group);
				String id = followerObject.optString("id");
				followerEntity.setId(id);
				followerEntity.setImage(followerObject.optString("image"));
				followerEntity.setType("others");
				if(id.equals(GlobalVariable.PUNCH_USER_ID) && group.equals(GlobalVariable.PUNCH_USER_GROUP))
				{
					entity.setFollowing(true);
				}
				followerEntity.setCity(followerObject.optString("city"));
				followerList.add(followerEntity);
			}
			entity.setFollowers(followerList);

			// This second pass over "posted" also reads "date", and its list is passed to setPosts
			// after the earlier one.
			JSONArray postArray = jObject.getJSONArray("posted");
			ArrayList<PostEntity> postList = new ArrayList<PostEntity>();
			for (int i = 0; i < postArray.length(); i++) {
				JSONObject postObject = postArray.getJSONObject(i);

				PostEntity postEntity = new PostEntity();

				postEntity.setTitle(postObject.optString("title"));
				postEntity.setGroup(postObject.optString("group"));
				postEntity.setId(postObject.optString("id"));
				postEntity.setImage(postObject.optString("image"));
				postEntity.setDate(postObject.optString("date"));

				postList.add(postEntity);
			}
			entity.setPosts(postList);

			JSONArray detailsArray = jObject.getJSONArray("details");
			// Only the first element of "details" is read. An empty array makes getJSONObject(0)
			// throw, leaving id, name, image and city unset.
			JSONObject detailObject = detailsArray.getJSONObject(0);
			entity.setId(detailObject.optString("id"));
			entity.setGroup(detailObject.optString("group"));
			entity.setName(detailObject.optString("name"));
			entity.setImage(detailObject.optString("image"));
			entity.setCity(detailObject.optString("city"));
			// level_title is read from the top level rather than from details, and becomes an
			// empty string when absent.
			entity.setTitle(jObject.optString("level_title"));
			// Both point fields are optional and guarded by has(), so their setters are skipped
			// when the keys are absent. points_acquired must be an object, and its "sum" is taken.
			if(jObject.has("points_acquired"))
			{
				JSONObject pointObj = jObject.getJSONObject("points_acquired");
				entity.setPointsAcquired(pointObj.optString("sum"));
			}
			if(jObject.has("reward_points"))
			{
				entity.setPointsAvailable(jObject.optString("reward_points"));
			}
		} catch (JSONException e) {
			// Callers get the partly filled entity rather than null, so the return value alone
			// cannot tell a failed parse from a sparse profile.
			e.printStackTrace();
		}
		return entity;
	}
}
