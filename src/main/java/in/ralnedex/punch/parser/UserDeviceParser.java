/*
 * Parses the device registration response into a UserDeviceEntity and copies the user's id, group,
 * profile and points into GlobalVariable and the default SharedPreferences. Existing users get
 * their stored profile and points. New users get points derived from the welcome value that
 * PuncBaseUrls placed in GlobalVariable.POINTS_MAP.
 */
package in.ralnedex.punch.parser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.ralnedex.punch.entity.UserDeviceEntity;
import in.ralnedex.punch.util.GlobalVariable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceParser {
	
	public UserDeviceEntity parseJSONRespone(Activity context,JSONObject response){
		JSONObject result=null;
		JSONObject message=null;
		UserDeviceEntity userDevice=new UserDeviceEntity();
		
		try {
			message=response.getJSONObject("message");
			String exist=message.optString("existing");
			userDevice.setExisting(exist);
			String status=message.optString("status");
			userDevice.setStatus(status);
			result = response.getJSONArray("result").getJSONObject(0);
			
			GlobalVariable.PUNCH_USER_ID=result.optString("id");
			userDevice.setId(GlobalVariable.PUNCH_USER_ID);
			GlobalVariable.PUNCH_USER_GROUP=result.optString("group");
			userDevice.setGroup(GlobalVariable.PUNCH_USER_GROUP);
			
			SharedPreferences sharedPreferences=PreferenceManager.
					getDefaultSharedPreferences(context);
			// Edits are collected and written only by the commit at the end. A JSONException
			// before that commit leaves preferences unchanged, although the globals assigned so
			// far keep their new values.
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("PUNCH_USERID", GlobalVariable.PUNCH_USER_ID);
			editor.putString("PUNCH_USERGROUP", GlobalVariable.PUNCH_USER_GROUP);
			
			// optString gives "" for a missing "existing", so anything other than "yes" takes the
			// new-user branch.
			if(exist.equals("yes")){
				GlobalVariable.PUNCH_USER_IMAGE=result.optString("image");
				GlobalVariable.userName=result.optString("name");
				GlobalVariable.userEmail=result.optString("email");
				if(result.has("social_network")){
					JSONObject socialNetwork=result.getJSONObject("social_network");
					String facebookId=socialNetwork.optString("facebook");
					String googleId=socialNetwork.optString("google");
					// The Facebook id takes precedence over the Google id. When both are empty,
					// userId keeps its previous value.
					if(!facebookId.equals("")){
						GlobalVariable.userId=facebookId;
					}else if(!googleId.equals("")){
						GlobalVariable.userId=googleId;
					}
				}
				if(response.has("points_acquired")){
					GlobalVariable.ACQUIRED_PUNCH_POINTS=response.getJSONObject("points_acquired").optInt("sum");
				}
				// A missing or non-numeric "reward_points" gives 0, as in the profile.
				GlobalVariable.AVAILABLE_PUNCH_POINTS=response.optInt("reward_points");
				GlobalVariable.PUNCH_TITLE=response.optString("level_title");
				
				editor.putString("PUNCH_USERNAME",GlobalVariable.userName);
				// userCity is not set by this parser, so the value saved is whatever the global
				// already held.
				editor.putString("PUNCH_USERCITY", GlobalVariable.userCity);
				editor.putString("PUNCH_USERTITLE", GlobalVariable.PUNCH_TITLE);
			}else{
				// first registration: points come from the welcome bonus
				GlobalVariable.ACQUIRED_PUNCH_POINTS=Integer.parseInt(GlobalVariable.POINTS_MAP.get("welcome"));
				// Available points are five times the welcome bonus: welcome "10" gives 10
				// acquired and 50 available. In this branch only the id and group go to
				// preferences.
				GlobalVariable.AVAILABLE_PUNCH_POINTS=GlobalVariable.ACQUIRED_PUNCH_POINTS*5;
			}
			
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userDevice;
	}

}
