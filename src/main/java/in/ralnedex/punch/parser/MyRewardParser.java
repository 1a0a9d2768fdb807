/*
 * Maps reward JSON into entities: a list of RewardsEntity from a "result" array, and one
 * CouponDetailEntity from the first element of both the "result" and "business" arrays. Fields are
 * copied with optString, so absent keys become empty strings. JSON errors are caught and printed,
 * and each method returns whatever it built so far.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.CouponDetailEntity;
import in.ralnedex.punch.entity.RewardsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardParser {

	public List<RewardsEntity> parseJSONRespone(JSONObject response) {
		
		List<RewardsEntity> rewards = new ArrayList<RewardsEntity>();
		try {
			// A missing "result" array yields an empty list, and a bad entry stops the loop but
			// keeps the earlier rewards.
			JSONArray entries = response.getJSONArray("result");
			for (int count = 0; count < entries.length(); count++) 
			{
				JSONObject anEntry = entries.getJSONObject(count);
				RewardsEntity en = new RewardsEntity();
				en.setRewardTitle(anEntry.optString("title"));
				en.setRewardDesription(anEntry.optString("description"));
				en.setRewardRules(anEntry.optString("rules"));
				en.setRewardImage(anEntry.optString("image"));
				en.setRewardPoints(anEntry.optString("required_points"));
				en.setRewardId(anEntry.optString("id"));
				en.setRewardGroup(anEntry.optString("group"));
				en.setCode(anEntry.optString("coupon_code"));
				
				rewards.add(en);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rewards;

	}
	
	public CouponDetailEntity parseDeatailJSONRespone(JSONObject response) {
		
			// Created before the try, so a failure still returns a non-null object holding
			// whatever fields were set.
			CouponDetailEntity details = new CouponDetailEntity();
		try {
			// Only index 0 is read; an empty array throws, which leaves details unset and skips
			// the business block.
			JSONObject anEntry = response.getJSONArray("result").getJSONObject(0);
			details.setTitle(anEntry.optString("title"));
			details.setDescription(anEntry.optString("description"));
			details.setRules(anEntry.optString("rules"));
			details.setInBusinessReward(anEntry.optString("in_business_reward"));
			details.setRequiredPoints(anEntry.optString("required_points"));
			details.setInUserRewawrdClaimed(anEntry.optString("in_user_reward_claimed"));
			details.setId(anEntry.optString("id"));
			details.setGroup(anEntry.optString("group"));
			details.setExpiryDate(anEntry.optString("expiry_date"));
			details.setImage(anEntry.optString("banner_image"));
			details.setCertificateImage(anEntry.optString("certificate_image"));
			
			
			// Read after the reward fields, so a missing "business" array still returns the reward
			// data filled in above.
			JSONObject businessEntry = response.getJSONArray("business").getJSONObject(0);
			details.setBusinesName(businessEntry.optString("name"));
			details.setBusinessLocation(businessEntry.optString("location"));
			details.setBusinessPhone(businessEntry.optString("phone"));
			details.setBusinessEmail(businessEntry.optString("email"));
			details.setBusinessOutBusinessReward(businessEntry.optString("out_business_reward"));
			details.setBusinessId(businessEntry.optString("id"));
			details.setBusinessGroup(businessEntry.optString("group"));

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return details;

	}

}
