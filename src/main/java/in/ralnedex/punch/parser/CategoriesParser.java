/*
 * Turns a JSON response's "result" array into a list of CategoryEntity objects, one per entry, in
 * array order. Each entry's scalar fields are copied with optString, so a missing key becomes an
 * empty string, and an optional "expressions" array is copied into a new string list.
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesParser {

	public List<CategoryEntity> parseJSONRespone(JSONObject response) {
		
		List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
		try {
			// A missing "result" key throws here, and the method then returns an empty list.
			JSONArray entries = response.getJSONArray("result");
			for (int count = 0; count < entries.length(); count++) 
			{
				JSONObject anEntry = entries.getJSONObject(count);
				CategoryEntity en = new CategoryEntity();
				en.setName(anEntry.optString("name"));
				en.setCategoryId(anEntry.optString("id"));
				en.setCategoryGroup(anEntry.optString("group"));
				en.setImageName(anEntry.optString("image_url"));
				en.setImageExtension(anEntry.optString("image_extension"));
				en.setRid(anEntry.optString("@rid"));
				// Categories without an "expressions" key keep the entity's empty expressions
				// list.
				if(anEntry.has("expressions")){
				JSONArray exArray=anEntry.getJSONArray("expressions");
				ArrayList<String> expressionArray=new ArrayList<String>();
				if(exArray!=null){
					for (int i = 0; i < exArray.length(); i++) {
						expressionArray.add(exArray.getString(i));
					}
				}
				en.setExpressions(expressionArray);
				}
				categories.add(en);
			}
		} catch (JSONException e) {
			// Entries parsed before a failing one stay in the returned list, and no JSONException
			// reaches the caller.
			e.printStackTrace();
		}
		return categories;

	}

}
