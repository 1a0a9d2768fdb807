/*
 * Turns post JSON from the server into entity objects: a full post, an expression summary, a post
 * opened from a notification, and a list of users who reacted. The post-building methods read only
 * the first element of the "author", "categories" and "locations" arrays, and copy fields with
 * optString, so absent fields become empty strings rather than errors. Required arrays and objects
 * are fetched with getJSONArray or getJSONObject, which throw JSONException. Each method catches
 * that exception, logs it, and returns whatever it had built up to that point. The methods share
 * no state and can be called in any order.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.ExpresedUser;
import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.PostAuthor;
import in.ralnedex.punch.entity.PostCategory;
import in.ralnedex.punch.entity.PostDetailEntity;
import in.ralnedex.punch.entity.PostExpresionEntity;
import in.ralnedex.punch.entity.PostLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailParser {

	/**
	 * Builds a PostDetailEntity from a response where the post fields sit in the first "result"
	 * entry and the author, category, location and reaction data sit in sibling arrays. It returns
	 * null only when "author" is missing or is not an array, because the entity is created after
	 * that lookup. A later failure returns a partly filled entity.
	 */
	public PostDetailEntity parseJSONRespone(JSONObject response) {
		PostDetailEntity post = null;
		try {
			// getting json array from response
			// getting json object from post author
			JSONArray postAuthorArray = response.getJSONArray("author");
			post = new PostDetailEntity();
			// Only the first author is read. An empty array throws JSONException here and leaves
			// the new entity with nothing set.
			JSONObject postAuthor = postAuthorArray.getJSONObject(0);
			PostAuthor author = new PostAuthor();
			author.setAuthorId(postAuthor.optString("id"));
			author.setAuthorRID(postAuthor.optString("@rid"));
			author.setOutUserSystemRole(postAuthor
					.optString("out_user_system_role"));
			author.setOutUserPostEmoted(postAuthor
					.optString("out_user_post_emoted"));
			author.setAuthorClass(postAuthor.optString("@class"));
			author.setOutUserLocationFollowed(postAuthor
					.optString("out_user_location_followed"));
			// social_network is required. Without it, parsing stops before setAuthor, so the
			// caller gets an entity with no author attached.
			JSONObject authorSocial = postAuthor
					.getJSONObject("social_network");
			author.setNetworkId(authorSocial.optString("network_id"));
			author.setNetworkName(authorSocial.optString("network_name"));
			author.setOutUserCategoryFollowed(postAuthor
					.optString("out_user_category_followed"));
			author.setAuthorGroup(postAuthor.optString("group"));
			author.setAuthorName(postAuthor.optString("name"));
			author.setAuthorImageUrl(postAuthor.optString("image"));
			author.setOutPosted(postAuthor.optString("out_posted"));
			// The title comes from the top-level "author_level", not from the author object, and
			// becomes "" when that key is absent.
			author.setAuthorTitle(response.optString("author_level"));
			// author_reaction is optional. When present it must hold at least one object, or
			// getJSONObject(0) throws and every later section stays unset.
			if (response.has("author_reaction")) {
				JSONObject obj=response.getJSONArray("author_reaction").getJSONObject(0);
				author.setAuthorReaction(obj.optString("details"));
			}
			post.setAuthor(author);
			// getting json array from response
			// getting json object at 0 index
			JSONArray postCategoryArray = response.getJSONArray("categories");
			JSONObject postCategory = postCategoryArray.getJSONObject(0);
			PostCategory category = new PostCategory();
			category.setCategoryId(postCategory.optString("id"));
			category.setInPostCategory(postCategory
					.optString("in_post_category"));
			category.setCategoryRId(postCategory.optString("@rid"));
			category.setCategoryImageName(postCategory
					.optString("image_name"));
			category.setCategoryClass(postCategory.optString("@class"));
			category.setInUserCategoryFollowed(postCategory
					.optString("in_user_category_followed"));
			category.setCategoryName(postCategory.optString("name"));
			category.setCategoryGroup(postCategory.optString("group"));
			category.setInSystemHasCategory(postCategory
					.optString("in_system_has_category"));
			category.setCategoryImageExtension(postCategory
					.optString("image_extension"));
			// parsing expression array
			JSONArray expressionArray = postCategory
					.getJSONArray("expressions");
			// Copies each expression string in array order. An empty array gives an empty list
			// rather than null.
			List<String> expressions = new ArrayList<String>();
			for (int i = 0; i < expressionArray.length(); i++) {
				expressions.add(expressionArray.getString(i));
			}

			category.setExpression(expressions);
			post.setCategory(category);
			// This method keeps both values as strings, while the other two post methods read
			// reported_abuse with optInt.
			post.setExpressionCount(response.optString("expression_count"));
			post.setReportedAbuse(response.optString("reported_abuse"));
			// getting post details from json array
			JSONArray postDetailArray = response.getJSONArray("result");
			// getting json object at 0 index
			JSONObject postDetail = postDetailArray.getJSONObject(0);
			// setting post details
			post.setPostId(postDetail.optString("id"));
			post.setPostRId(postDetail.optString("@rid"));
			post.setInUserPostEmoted(postDetail.optString("in_user_post_emoted"));
			post.setInPosted(postDetail.optString("in_posted"));
			post.setOutPostLocation(postDetail.optString("out_post_location"));
			post.setOutPostCategory(postDetail
					.optString("out_post_category"));
			post.setPostClass(postDetail.optString("@class"));
			// setting post image
			post.setPostImage(postDetail.optString("image"));
			// setting post longitude
			post.setPostLongitude(postDetail.optString("longitude"));
			// setting post caption
			post.setPostCaption(postDetail.optString("caption"));
			// setting post latitude
			post.setPostLatitude(postDetail.optString("latitude"));
			// setting post group
			post.setPostGroup(postDetail.optString("group"));
			post.setTime(response.optString("published_on"));
			// Maps each reaction name to its total. A missing total counts as 0, and a repeated
			// name keeps its last total: [{details:"like",total:3},{details:"like",total:5}] maps
			// "like" to 5. Without reactions_count, the map is never set here.
			if(response.has("reactions_count")){
				JSONArray reactionJsonArray=response.getJSONArray("reactions_count");
				HashMap<String,Integer> map=new HashMap<String, Integer>();
				for(int i=0;i<reactionJsonArray.length();i++){
					JSONObject obj=reactionJsonArray.getJSONObject(i);
					map.put(obj.optString("details"), obj.optInt("total"));
				}
				post.setReactionsMap(map);
			}
			// An empty user_reaction array makes getJSONObject(0) throw, so the city and area are
			// then left unset.
			if(response.has("user_reaction")){
				JSONObject obj=response.getJSONArray("user_reaction").getJSONObject(0);
				post.setUserReaction(obj.optString("details"));
			}
			// getting post location from json array
			JSONArray postLocationArray = response.getJSONArray("locations");
			// getting post location from json object
			JSONObject postCity = postLocationArray.getJSONObject(0);
			// The first location is treated as the city. "locations" must be present and
			// non-empty, or the post gets no city.
			PostLocation city = new PostLocation();
			city.setLocationId(postCity.optString("id"));
			city.setLocationRId(postCity.optString("@rid"));
			city.setLocationType(postCity.optString("location_type"));
			city.setLocationName(postCity.optString("location_name"));
			city.setLocationClass(postCity.optString("@class"));
			city.setInPostLocation(postCity.optString("in_post_location"));
			city.setInuserLocationFollowed(postCity
					.optString("in_user_location_followed"));
			city.setLocationGroup(postCity.optString("group"));
			city.setInSystemHasLocation(postCity
					.optString("in_system_has_location"));
			// set city to post
			post.setCity(city);

			// getting post area from json objet
			if (postLocationArray.length() > 1) {
				// A second location, when present, becomes the area. Any entries after index 1 are
				// ignored.
				JSONObject postArea = postLocationArray.getJSONObject(1);
				if (postArea != null) {

					PostLocation area = new PostLocation();
					area.setLocationId(postArea.optString("id"));
					area.setLocationRId(postArea.optString("@rid"));
					area.setLocationType(postArea.optString("location_type"));
					area.setLocationName(postArea.optString("location_name"));
					area.setLocationClass(postArea.optString("@class"));
					area.setInPostLocation(postArea
							.optString("in_post_location"));
					area.setInuserLocationFollowed(postArea
							.optString("in_user_location_followed"));
					area.setLocationGroup(postArea.optString("group"));
					area.setInSystemHasLocation(postArea
							.optString("in_system_has_location"));
					// set area to post
					post.setArea(area);
				}
			}
		} catch (JSONException e) {
			// Errors are only printed, so the caller must handle both a null result and an entity
			// whose later sections are missing.
			System.out.println("error " + e.getMessage());
		}
		return post;
	}

	/**
	 * Builds a MyWorldPost for a post opened from a notification. It uses the same author,
	 * category and location layout, but takes the post fields from the first "details" entry
	 * instead of "result". The entity is created before parsing, so the result is never null, and
	 * a JSONException yields a partly filled post.
	 */
	public MyWorldPost parseNotificationPostDetail(JSONObject postData) {
		MyWorldPost post = new MyWorldPost();
		try {
			// getting json array from response
			JSONArray postAuthorArray = postData.getJSONArray("author");
			// getting json object from post author
			JSONObject postAuthor = postAuthorArray.getJSONObject(0);
			PostAuthor author = new PostAuthor();
			author.setAuthorId(postAuthor.optString("id"));
			author.setAuthorRID(postAuthor.optString("@rid"));
			author.setOutUserSystemRole(postAuthor
					.optString("out_user_system_role"));
			author.setOutUserPostEmoted(postAuthor
					.optString("out_user_post_emoted"));
			author.setAuthorClass(postAuthor.optString("@class"));
			author.setOutUserLocationFollowed(postAuthor
					.optString("out_user_location_followed"));
			JSONObject authorSocial = postAuthor
					.getJSONObject("social_network");
			author.setNetworkId(authorSocial.optString("network_id"));
			author.setNetworkName(authorSocial.optString("network_name"));
			author.setOutUserCategoryFollowed(postAuthor
					.optString("out_user_category_followed"));
			author.setAuthorGroup(postAuthor.optString("group"));
			author.setOutPosted(postAuthor.optString("out_posted"));
			author.setAuthorName(postAuthor.optString("name"));
			author.setAuthorImageUrl(postAuthor.optString("image"));
			// author_level is applied only when present; otherwise the author's title is not set
			// by this method.
			if (postData.has("author_level")) {
				author.setAuthorTitle(postData.optString("author_level"));
			}
			// Without author_reaction, the reaction defaults to "paint". With it, the first
			// entry's details are used, and an empty array throws.
			if(postData.has("author_reaction")){
				JSONArray authReacArray=postData.getJSONArray("author_reaction");
				JSONObject authReacObj=authReacArray.getJSONObject(0);
				author.setAuthorReaction(authReacObj.optString("details"));
			}else{
				author.setAuthorReaction("paint");
			}
			post.setAuthor(author);
			// getting json array from response
			// getting json object at 0 index
			JSONArray postCategoryArray = postData.getJSONArray("categories");
			JSONObject postCategory = postCategoryArray.getJSONObject(0);
			PostCategory category = new PostCategory();
			category.setCategoryId(postCategory.optString("id"));
			category.setInPostCategory(postCategory
					.optString("in_post_category"));
			category.setCategoryRId(postCategory.optString("@rid"));
			category.setCategoryImageName(postCategory
					.optString("image_name"));
			category.setCategoryClass(postCategory.optString("@class"));
			category.setInUserCategoryFollowed(postCategory
					.optString("in_user_category_followed"));
			category.setCategoryName(postCategory.optString("name"));
			category.setCategoryGroup(postCategory.optString("group"));
			category.setInSystemHasCategory(postCategory
					.optString("in_system_has_category"));
			category.setCategoryImageExtension(postCategory
					.optString("image_extension"));
			// parsing expression array
			JSONArray expression = postCategory.getJSONArray("expressions");
			List<String> expressions = new ArrayList<String>();
			for (int k = 0; k < expression.length(); k++) {
				expressions.add(expression.getString(k));
			}
			category.setExpression(expressions);
			post.setCategory(category);

			post.setExpressionCount(postData.optString("expression_count"));
			// reported_abuse is read as an int here, so a missing or non-numeric value becomes 0.
			// This post type reads no reaction totals and no user reaction.
			post.setReportedAbuse(postData.optInt("reported_abuse"));
			post.setPostTime(postData.optString("published_on"));

			// getting post details from json array
			JSONArray postDetailArray = postData.getJSONArray("details");
			// getting json object at 0 index
			JSONObject postDetail = postDetailArray.getJSONObject(0);
			// setting post details
			post.setPostId(postDetail.optString("id"));
			post.setPostRId(postDetail.optString("@rid"));
			post.setInUserPostEmoted(postDetail.optString("in_user_post_emoted"));
			post.setInPosted(postDetail.optString("in_posted"));
			post.setOutPostLocation(postDetail.optString("out_post_location"));
			post.setOutPostCategory(postDetail
							.optString("out_post_category"));
			post.setPostClass(postDetail.optString("@class"));
			// setting post image
			post.setPostImage(postDetail.optString("image"));
			// setting post longitude
			post.setPostLongitude(postDetail.optString("longitude"));
			// setting post caption
			post.setPostCaption(postDetail.optString("caption"));
			// setting post latitude
			post.setPostLatitude(postDetail.optString("latitude"));
			// setting post group
			post.setPostGroup(postDetail.optString("group"));
			// getting post location from json array
			JSONArray postLocationArray = postData.getJSONArray("locations");
			// getting post location from json object
			JSONObject postCity = postLocationArray.getJSONObject(0);
			// Uses the same city/area split as parseJSONRespone, but stores the results through
			// setLocationCity and setLocationArea.
			PostLocation city = new PostLocation();
			city.setLocationId(postCity.optString("id"));
			city.setLocationRId(postCity.optString("@rid"));
			city.setLocationType(postCity.optString("location_type"));
			city.setLocationName(postCity.optString("location_name"));
			city.setLocationClass(postCity.optString("@class"));
			city.setInPostLocation(postCity.optString("in_post_location"));
			city.setInuserLocationFollowed(postCity
							.optString("in_user_location_followed"));
			city.setLocationGroup(postCity.optString("group"));
			city.setInSystemHasLocation(postCity
							.optString("in_system_has_location"));
			// set city to post
			post.setLocationCity(city);
			// getting post area from json objet
			if (postLocationArray.length() > 1) {
				JSONObject postArea = postLocationArray.getJSONObject(1);
				if (postArea != null) {
					PostLocation area = new PostLocation();
					area.setLocationId(postArea.optString("id"));
					area.setLocationRId(postArea.optString("@rid"));
					area.setLocationType(postArea.optString("location_type"));
					area.setLocationName(postArea.optString("location_name"));
					area.setLocationClass(postArea.optString("@class"));
					area.setInPostLocation(postArea
							.optString("in_post_location"));
					area.setInuserLocationFollowed(postArea
							.optString("in_user_location_followed"));
					area.setLocationGroup(postArea.optString("group"));
					area.setInSystemHasLocation(postArea
							.optString("in_system_has_location"));
					// set area to post
					post.setLocationArea(area);
				}
			}
		} catch (JSONException e) {
			// The stack trace is printed and the partly filled post is still returned.
			e.printStackTrace();
		}
		return post;
	}

	/**
	 * Reads only a post's expression summary: the expression count, the abuse flag as an int, the
	 * reaction totals and the current user's reaction. The entity is created before any lookup
	 * that can throw, so the result is never null.
	 */
	public PostExpresionEntity parseExpressionSONRespone(JSONObject response) {
		PostExpresionEntity post=null;
		try {
			post=new PostExpresionEntity();
			post.setExpressionCount(response.optString("expression_count"));
			post.setReportedAbuse(response.optInt("reported_abuse"));
			// Builds the same name-to-total map as parseJSONRespone: a repeated name keeps its
			// last total, and a missing total counts as 0.
			if(response.has("reactions_count")){
				JSONArray reactionJsonArray=response.getJSONArray("reactions_count");
				HashMap<String,Integer> map=new HashMap<String, Integer>();
				for(int i=0;i<reactionJsonArray.length();i++){
					JSONObject obj=reactionJsonArray.getJSONObject(i);
					map.put(obj.optString("details"), obj.optInt("total"));
				}
				post.setReactionsMap(map);
			}
			if(response.has("user_reaction")){
				JSONArray ar=response.getJSONArray("user_reaction");
				// An empty user_reaction array is skipped here instead of throwing, which leaves
				// the user reaction unset.
				if(ar.length()>0){
				JSONObject obj=ar.getJSONObject(0);
				post.setUserReaction(obj.optString("details"));
				}
			}
			
		} catch (JSONException e) {
			System.out.println("error " + e.getMessage());
		}
		return post;
	}

	//parsing expressed user JSON object
	public List<ExpresedUser> parseExpressedUserJsonObject(JSONObject response) {
		// Holds one ExpresedUser per entry of "users". If "users" is missing, the list is returned
		// empty.
		List<ExpresedUser> users=new ArrayList<ExpresedUser>();
		try {
			JSONArray array=response.getJSONArray("users");
			for(int i=0;i<array.length();i++){
				JSONObject userObj=array.getJSONObject(i);
				ExpresedUser user=new ExpresedUser();
				// The level is read from the entry itself, while every other field comes from its
				// nested user_details object.
				user.setTitle(userObj.optString("user_level"));
				// An entry without user_details throws and ends the loop. The users parsed before
				// it are still returned, because the catch falls through to return this same list.
				JSONObject obj=userObj.getJSONObject("user_details");
				user.setId(obj.optString("id"));
				user.setGroup(obj.optString("group"));
				user.setUser(obj.optString("user"));
				user.setProfileImage(obj.optString("image"));
				user.setDetails(obj.optString("details"));
				user.setTime(obj.optString("date"));
				users.add(user);
			}
			return users;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}
}
