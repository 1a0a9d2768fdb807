/*
 * Turns a server timeline response into a list of MyWorldPost objects, each holding a PostAuthor,
 * a PostCategory, detail fields and one or two PostLocation objects. parseJSONRespone accepts
 * either a "posts" object or a "global_timeline" object. It records on the instance which shape it
 * parsed and any "total_new" count, so callers read getTimeLineType and getTotalCount after
 * calling it. parseGlobalJSONRespone handles only the "global_timeline" shape and leaves that
 * instance state alone. In every loop, the first element of a post's "author", "categories",
 * "details" and "locations" arrays supplies the fields, and "locations" may give a second entry.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.MyWorldPost;
import in.ralnedex.punch.entity.PostAuthor;
import in.ralnedex.punch.entity.PostCategory;
import in.ralnedex.punch.entity.PostLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorldParser {
	
	/**
	 * Written only by parseJSONRespone: "" after the "posts" shape and "global" after the
	 * "global_timeline" shape. It is left unchanged when neither branch completes.
	 */
	private String timeLineType = "";
	/**
	 * Holds the last "total_new" value seen. It is written only when that key exists, so a
	 * response without it keeps the count from an earlier call, or 0 on a new parser.
	 */
	private int totalCount = 0;
	
	/* Getter and Setter Methods */
	
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getTimeLineType() {
		return timeLineType;
	}

	public void setTimeLineType(String timeLineType) {
		this.timeLineType = timeLineType;
	}
	
	/* Parsing Methods */

	public List<MyWorldPost> parseJSONRespone(JSONObject response) {
		// Posts are appended one by one. This list is returned as-is only when "posts" exists but
		// is not an object and there is no "global_timeline" key.
		List<MyWorldPost> myWorldPosts = new ArrayList<MyWorldPost>();
		try {

			//for json object
			if(response.has("total_new")) {
				// getInt throws JSONException when the value is not numeric, and the whole call
				// then returns null.
				totalCount = response.getInt("total_new");
			}
			// get throws JSONException when "posts" is absent, so a response carrying only
			// "global_timeline" lands in the catch and yields null. The global branch below is
			// reached only when "posts" exists but holds something other than an object, such as
			// an array.
			Object objPosts = response.get("posts");

			if (objPosts instanceof JSONObject) {
				// The posts sit under posts.post. A missing or non-array "post" throws, and the
				// method returns null.
				JSONArray jsonPosts = response.getJSONObject(
						"posts").getJSONArray("post");

				int count = 0;

				while (count < jsonPosts.length()) {
					MyWorldPost post = new MyWorldPost();
					// getJSONObject throws if an element is not an object, which abandons every
					// post already built in this call.
					JSONObject postData = jsonPosts.getJSONObject(count);

					// Author
					JSONArray postAuthorArray = postData
							.getJSONArray("author");
					// Only the first author element is read, and an empty "author" array throws
					// JSONException.
					JSONObject postAuthor = postAuthorArray.getJSONObject(0);

					PostAuthor author = new PostAuthor();

					// optString gives "" for a missing key, so absent author fields become empty
					// strings rather than null.
					author.setAuthorId(postAuthor.optString("id"));
					author.setAuthorRID(postAuthor.optString("@rid"));
					author.setOutUserSystemRole(postAuthor.optString("out_user_system_role"));
					author.setOutUserPostEmoted(postAuthor.optString("out_user_post_emoted"));
					author.setAuthorClass(postAuthor.optString("@class"));
					author.setOutUserLocationFollowed(postAuthor.optString("out_user_location_followed"));

					// Unlike the fields around it, "social_network" is required: getJSONObject
					// throws when it is missing or is not an object.
					JSONObject authorSocial = postAuthor.getJSONObject("social_network");
					author.setNetworkId(authorSocial.optString("network_id"));
					author.setNetworkName(authorSocial.optString("network_name"));

					author.setOutUserCategoryFollowed(postAuthor.optString("out_user_category_followed"));

					author.setAuthorGroup(postAuthor.optString("group"));
					author.setOutPosted(postAuthor.optString("out_posted"));

					author.setAuthorName(postAuthor.optString("name"));
					author.setAuthorImageUrl(postAuthor.optString("image"));

					// author_level and author_reaction are read from the post object, not from the
					// author element. authorTitle is left unset when the key is absent.
					if (postData.has("author_level")) {
						author.setAuthorTitle(postData.optString("author_level"));
					}
					if (postData.has("author_reaction")) {
						JSONArray authReacArray = postData
								.getJSONArray("author_reaction");
						// An empty "author_reaction" array throws here; when it is present, only
						// the "details" of its first element is kept.
						JSONObject authReacObj = authReacArray.getJSONObject(0);
						author.setAuthorReaction(authReacObj.optString("details"));
					} else {
						// When "author_reaction" is missing, a fixed default string is stored, so
						// in this branch every author gets a reaction value.
						author.setAuthorReaction("paint");
					}
					post.setAuthor(author);

					// Category
					JSONArray postCategoryArray = postData
							.getJSONArray("categories");
					// Only the first category is used; an empty "categories" array throws.
					JSONObject postCategory = postCategoryArray.getJSONObject(0);

					PostCategory category = new PostCategory();
					category.setCategoryId(postCategory.optString("id"));

					category.setInPostCategory(postCategory.optString("in_post_category"));
					category.setCategoryRId(postCategory.optString("@rid"));
					category.setCategoryImageName(postCategory.optString("image_name"));
					category.setCategoryClass(postCategory.optString("@class"));
					category.setInUserCategoryFollowed(postCategory.optString("in_user_category_followed"));
					category.setCategoryName(postCategory.optString("name"));
					category.setCategoryGroup(postCategory.optString("group"));
					category.setInSystemHasCategory(postCategory.optString("in_system_has_category"));
					category.setCategoryImageExtension(postCategory.optString("image_extension"));

					// "expressions" is required. Each element is copied in order as a string into
					// a new list, so an empty array gives an empty list.
					JSONArray expression = postCategory.getJSONArray("expressions");
					List<String> expressions = new ArrayList<String>();
					for (int i = 0; i < expression.length(); i++) {
						expressions.add(expression.getString(i));
					}
					category.setExpression(expressions);

					post.setCategory(category);

					// expression_count stays a string. optInt gives 0 when reported_abuse is
					// missing or not numeric.
					post.setExpressionCount(postData.optString("expression_count"));
					post.setReportedAbuse(postData.optInt("reported_abuse"));

					post.setPostTime(postData.optString("published_on"));

					JSONArray postDetailArray = postData
							.getJSONArray("details");
					// The first "details" element supplies the post id, image, caption and
					// coordinates. Latitude and longitude stay strings, and become "" when absent.
					JSONObject postDetail = postDetailArray.getJSONObject(0);

					post.setPostId(postDetail.optString("id"));
					post.setPostRId(postDetail.optString("@rid"));
					post.setInUserPostEmoted(postDetail.optString("in_user_post_emoted"));

					post.setInPosted(postDetail.optString("in_posted"));
					post.setOutPostLocation(postDetail.optString("out_post_location"));
					post.setOutPostCategory(postDetail.optString("out_post_category"));
					post.setPostClass(postDetail.optString("@class"));
					post.setPostImage(postDetail.optString("image"));
					post.setPostLongitude(postDetail.optString("longitude"));
					post.setPostCaption(postDetail.optString("caption"));
					post.setPostLatitude(postDetail.optString("latitude"));
					post.setPostGroup(postDetail.optString("group"));

					// Locations
					JSONArray postLocationArray = postData
							.getJSONArray("locations");
					// Index 0 of "locations" is always treated as the city and is required; an
					// empty array throws.
					JSONObject postCity = postLocationArray.getJSONObject(0);

					PostLocation city = new PostLocation();
					city.setLocationId(postCity.optString("id"));
					city.setLocationRId(postCity.optString("@rid"));
					city.setLocationType(postCity.optString("location_type"));
					city.setLocationName(postCity.optString("location_name"));
					city.setLocationClass(postCity.optString("@class"));
					city.setInPostLocation(postCity.optString("in_post_location"));
					city.setInuserLocationFollowed(postCity.optString("in_user_location_followed"));
					city.setLocationGroup(postCity.optString("group"));
					city.setInSystemHasLocation(postCity.optString("in_system_has_location"));
					post.setLocationCity(city);

					// A second location, when present, becomes the area. For example, a
					// two-element array gives the city from index 0 and the area from index 1, and
					// any further entries are ignored. With exactly one entry, locationArea is
					// never set.
					if (postLocationArray.length() > 1) {
						JSONObject postArea = postLocationArray.getJSONObject(1);
						if (postArea != null) {
							PostLocation area = new PostLocation();
							area.setLocationId(postArea.optString("id"));
							area.setLocationRId(postArea.optString("@rid"));
							area.setLocationType(postArea.optString("location_type"));
							area.setLocationName(postArea.optString("location_name"));
							area.setLocationClass(postArea.optString("@class"));
							area.setInPostLocation(postArea.optString("in_post_location"));
							area.setInuserLocationFollowed(postArea.optString("in_user_location_followed"));
							area.setLocationGroup(postArea.optString("group"));
							area.setInSystemHasLocation(postArea.optString("in_system_has_location"));
							post.setLocationArea(area);
						}
					}

					myWorldPosts.add(post);
					count++;
				}
				// This records the "posts" shape before returning the list, so the final
				// fall-through return is skipped.
				setTimeLineType("");
				return myWorldPosts;
			}

			// For Json Array
			else if (response.has("global_timeline")) {
				// The posts sit under global_timeline.post, with the same per-post layout as the
				// branch above.
				JSONArray jsonPosts = response.getJSONObject(
						"global_timeline").getJSONArray("post");

				int count = 0;

				while (count < jsonPosts.length()) {
					MyWorldPost post = new MyWorldPost();
					// Each post is mapped field for field as in the "posts" branch, apart from the
					// author extras noted below.
					JSONObject postData = jsonPosts.getJSONObject(count);

					// Author
					JSONArray postAuthorArray = postData
							.getJSONArray("author");
					JSONObject postAuthor = postAuthorArray.getJSONObject(0);

					PostAuthor author = new PostAuthor();

					author.setAuthorId(postAuthor.optString("id"));
					author.setAuthorRID(postAuthor.optString("@rid"));
					author.setOutUserSystemRole(postAuthor.optString("out_user_system_role"));
					author.setOutUserPostEmoted(postAuthor.optString("out_user_post_emoted"));
					author.setAuthorClass(postAuthor.optString("@class"));
					author.setOutUserLocationFollowed(postAuthor.optString("out_user_location_followed"));

					JSONObject authorSocial = postAuthor.getJSONObject("social_network");
					author.setNetworkId(authorSocial.optString("network_id"));
					author.setNetworkName(authorSocial.optString("network_name"));

					author.setOutUserCategoryFollowed(postAuthor.optString("out_user_category_followed"));

					author.setAuthorGroup(postAuthor.optString("group"));
					author.setOutPosted(postAuthor.optString("out_posted"));

					author.setAuthorName(postAuthor.optString("name"));
					author.setAuthorImageUrl(postAuthor.optString("image"));

					// In this shape, author_level and author_reaction are not read. authorTitle
					// and authorReaction keep whatever a new PostAuthor starts with, and there is
					// no default reaction.
					post.setAuthor(author);

					// Category
					JSONArray postCategoryArray = postData
							.getJSONArray("categories");
					JSONObject postCategory = postCategoryArray.getJSONObject(0);

					PostCategory category = new PostCategory();
					category.setCategoryId(postCategory.optString("id"));

					category.setInPostCategory(postCategory.optString("in_post_category"));
					category.setCategoryRId(postCategory.optString("@rid"));
					category.setCategoryImageName(postCategory.optString("image_name"));
					category.setCategoryClass(postCategory.optString("@class"));
					category.setInUserCategoryFollowed(postCategory.optString("in_user_category_followed"));
					category.setCategoryName(postCategory.optString("name"));
					category.setCategoryGroup(postCategory.optString("group"));
					category.setInSystemHasCategory(postCategory.optString("in_system_has_category"));
					category.setCategoryImageExtension(postCategory.optString("image_extension"));

					JSONArray expression = postCategory.getJSONArray("expressions");
					List<String> expressions = new ArrayList<String>();
					for (int i = 0; i < expression.length(); i++) {
						expressions.add(expression.getString(i));
					}
					category.setExpression(expressions);

					post.setCategory(category);

					post.setExpressionCount(postData.optString("expression_count"));
					post.setReportedAbuse(postData.optInt("reported_abuse"));

					post.setPostTime(postData.optString("published_on"));

					JSONArray postDetailArray = postData
							.getJSONArray("details");
					JSONObject postDetail = postDetailArray.getJSONObject(0);

					post.setPostId(postDetail.optString("id"));
					post.setPostRId(postDetail.optString("@rid"));
					post.setInUserPostEmoted(postDetail.optString("in_user_post_emoted"));

					post.setInPosted(postDetail.optString("in_posted"));
					post.setOutPostLocation(postDetail.optString("out_post_location"));
					post.setOutPostCategory(postDetail.optString("out_post_category"));
					post.setPostClass(postDetail.optString("@class"));
					post.setPostImage(postDetail.optString("image"));
					post.setPostLongitude(postDetail.optString("longitude"));
					post.setPostCaption(postDetail.optString("caption"));
					post.setPostLatitude(postDetail.optString("latitude"));
					post.setPostGroup(postDetail.optString("group"));

					// Locations
					JSONArray postLocationArray = postData
							.getJSONArray("locations");
					JSONObject postCity = postLocationArray.getJSONObject(0);

					PostLocation city = new PostLocation();
					city.setLocationId(postCity.optString("id"));
					city.setLocationRId(postCity.optString("@rid"));
					city.setLocationType(postCity.optString("location_type"));
					city.setLocationName(postCity.optString("location_name"));
					city.setLocationClass(postCity.optString("@class"));
					city.setInPostLocation(postCity.optString("in_post_location"));
					city.setInuserLocationFollowed(postCity.optString("in_user_location_followed"));
					city.setLocationGroup(postCity.optString("group"));
					city.setInSystemHasLocation(postCity.optString("in_system_has_location"));
					post.setLocationCity(city);

					// As above, index 1 becomes the area only when the array has at least two
					// entries.
					if (postLocationArray.length() > 1) {
						JSONObject postArea = postLocationArray.getJSONObject(1);
						if (postArea != null) {
							PostLocation area = new PostLocation();
							area.setLocationId(postArea.optString("id"));
							area.setLocationRId(postArea.optString("@rid"));
							area.setLocationType(postArea.optString("location_type"));
							area.setLocationName(postArea.optString("location_name"));
							area.setLocationClass(postArea.optString("@class"));
							area.setInPostLocation(postArea.optString("in_post_location"));
							area.setInuserLocationFollowed(postArea.optString("in_user_location_followed"));
							area.setLocationGroup(postArea.optString("group"));
							area.setInSystemHasLocation(postArea.optString("in_system_has_location"));
							post.setLocationArea(area);
						}
					}

					myWorldPosts.add(post);
					count++;
				}
				// "global" lets callers tell which shape the returned list came from.
				setTimeLineType("global");
				return myWorldPosts;
			}
		} catch (JSONException ex) {
			// Any JSONException in either branch discards the partial list and returns null, and
			// timeLineType is not changed. totalCount may already have been updated by then.
			ex.printStackTrace();
			return null;
		}
		// Reached only when "posts" is present but not an object and "global_timeline" is absent.
		// It returns the empty list.
		return myWorldPosts;
	}

	public List<MyWorldPost> parseGlobalJSONRespone(JSONObject response) {

		// Uses the same per-post mapping as the global branch of parseJSONRespone, but never
		// returns null and never touches totalCount or timeLineType.
		List<MyWorldPost> myWorldPosts = new ArrayList<MyWorldPost>();
		try {

			// For Json Array
			if (response.has("global_timeline")) {
				JSONArray jsonPosts = response.getJSONObject("global_timeline")
						.getJSONArray("post");

				int count = 0;

				while (count < jsonPosts.length()) {
					MyWorldPost post = new MyWorldPost();
					JSONObject postData = jsonPosts.getJSONObject(count);

					// Author
					JSONArray postAuthorArray = postData
							.getJSONArray("author");
					// The first author element is required here too; no author_level or
					// author_reaction is read in this method.
					JSONObject postAuthor = postAuthorArray.getJSONObject(0);

					PostAuthor author = new PostAuthor();

					author.setAuthorId(postAuthor.optString("id"));
					author.setAuthorRID(postAuthor.optString("@rid"));
					author.setOutUserSystemRole(postAuthor.optString("out_user_system_role"));
					author.setOutUserPostEmoted(postAuthor.optString("out_user_post_emoted"));
					author.setAuthorClass(postAuthor.optString("@class"));
					author.setOutUserLocationFollowed(postAuthor.optString("out_user_location_followed"));

					JSONObject authorSocial = postAuthor.getJSONObject("social_network");
					author.setNetworkId(authorSocial.optString("network_id"));
					author.setNetworkName(authorSocial.optString("network_name"));

					author.setOutUserCategoryFollowed(postAuthor.optString("out_user_category_followed"));

					author.setAuthorGroup(postAuthor.optString("group"));
					author.setOutPosted(postAuthor.optString("out_posted"));

					author.setAuthorName(postAuthor.optString("name"));
					author.setAuthorImageUrl(postAuthor.optString("image"));

					post.setAuthor(author);

					// Category
					JSONArray postCategoryArray = postData
							.getJSONArray("categories");
					JSONObject postCategory = postCategoryArray.getJSONObject(0);

					PostCategory category = new PostCategory();
					category.setCategoryId(postCategory.optString("id"));

					category.setInPostCategory(postCategory.optString("in_post_category"));
					category.setCategoryRId(postCategory.optString("@rid"));
					category.setCategoryImageName(postCategory.optString("image_name"));
					category.setCategoryClass(postCategory.optString("@class"));
					category.setInUserCategoryFollowed(postCategory.optString("in_user_category_followed"));
					category.setCategoryName(postCategory.optString("name"));
					category.setCategoryGroup(postCategory.optString("group"));
					category.setInSystemHasCategory(postCategory.optString("in_system_has_category"));
					category.setCategoryImageExtension(postCategory.optString("image_extension"));

					// As in the other loops, "expressions" is required and is copied in order into
					// a new list.
					JSONArray expression = postCategory.getJSONArray("expressions");
					List<String> expressions = new ArrayList<String>();
					for (int i = 0; i < expression.length(); i++) {
						expressions.add(expression.getString(i));
					}
					category.setExpression(expressions);

					post.setCategory(category);

					post.setExpressionCount(postData.optString("expression_count"));
					post.setReportedAbuse(postData.optInt("reported_abuse"));

					post.setPostTime(postData.optString("published_on"));

					JSONArray postDetailArray = postData
							.getJSONArray("details");
					JSONObject postDetail = postDetailArray.getJSONObject(0);

					post.setPostId(postDetail.optString("id"));
					post.setPostRId(postDetail.optString("@rid"));
					post.setInUserPostEmoted(postDetail.optString("in_user_post_emoted"));

					post.setInPosted(postDetail.optString("in_posted"));
					post.setOutPostLocation(postDetail.optString("out_post_location"));
					post.setOutPostCategory(postDetail.optString("out_post_category"));
					post.setPostClass(postDetail.optString("@class"));
					post.setPostImage(postDetail.optString("image"));
					post.setPostLongitude(postDetail.optString("longitude"));
					post.setPostCaption(postDetail.optString("caption"));
					post.setPostLatitude(postDetail.optString("latitude"));
					post.setPostGroup(postDetail.optString("group"));

					// Locations
					JSONArray postLocationArray = postData
							.getJSONArray("locations");
					// Index 0 of "locations" becomes the city, and index 1, when present, becomes
					// the area.
					JSONObject postCity = postLocationArray.getJSONObject(0);

					PostLocation city = new PostLocation();
					city.setLocationId(postCity.optString("id"));
					city.setLocationRId(postCity.optString("@rid"));
					city.setLocationType(postCity.optString("location_type"));
					city.setLocationName(postCity.optString("location_name"));
					city.setLocationClass(postCity.optString("@class"));
					city.setInPostLocation(postCity.optString("in_post_location"));
					city.setInuserLocationFollowed(postCity.optString("in_user_location_followed"));
					city.setLocationGroup(postCity.optString("group"));
					city.setInSystemHasLocation(postCity.optString("in_system_has_location"));
					post.setLocationCity(city);

					if (postLocationArray.length() > 1) {
						JSONObject postArea = postLocationArray.getJSONObject(1);
						if (postArea != null) {
							PostLocation area = new PostLocation();
							area.setLocationId(postArea.optString("id"));
							area.setLocationRId(postArea.optString("@rid"));
							area.setLocationType(postArea.optString("location_type"));
							area.setLocationName(postArea.optString("location_name"));
							area.setLocationClass(postArea.optString("@class"));
							area.setInPostLocation(postArea.optString("in_post_location"));
							area.setInuserLocationFollowed(postArea.optString("in_user_location_followed"));
							area.setLocationGroup(postArea.optString("group"));
							area.setInSystemHasLocation(postArea.optString("in_system_has_location"));
							post.setLocationArea(area);
						}
					}

					// A post is added only after all its fields are read. After an exception, the
					// list therefore holds every post before the failing one.
					myWorldPosts.add(post);
					count++;
				}

				return myWorldPosts;
			}
		} catch (Exception ex) {
			// This catches any Exception, not just JSONException, and then falls through to return
			// the posts parsed so far instead of null.
			ex.printStackTrace();

		}
		return myWorldPosts;
	}
}
