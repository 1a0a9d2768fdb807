/*
 * Groups partner organisations by city: each entry of "partners" gives a city and a "partner"
 * array, which becomes a list of PartnerEntity objects, optionally tagged with CategoryEntity
 * objects from "impact_area".
 */
package in.ralnedex.punch.parser;

import in.ralnedex.punch.entity.CategoryEntity;
import in.ralnedex.punch.entity.PartnerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnersParser {

	public HashMap<String, List<PartnerEntity>> parseJSONRespone(JSONObject response) {
		HashMap<String, List<PartnerEntity>> partnersMap = new HashMap<String, List<PartnerEntity>>();
		try {
			JSONArray array = response.getJSONArray("partners");
			for (int i = 0; i < array.length(); i++) {

				JSONObject partnerObject = array.getJSONObject(i);
				// A missing city becomes "", so such partners are keyed under the empty string.
				String city = partnerObject.optString("city");
				JSONArray partnerArray = partnerObject.getJSONArray("partner");
				List<PartnerEntity> partners = new ArrayList<PartnerEntity>();
				for (int j = 0; j < partnerArray.length(); j++) {

					JSONObject obj = partnerArray.getJSONObject(j);
					PartnerEntity partner = new PartnerEntity();

					partner.setName(obj.optString("name"));
					partner.setImage(obj.optString("logo"));
					partner.setAboutUs(obj.optString("about_us"));
					partner.setLink(obj.optString("url"));
					partner.setEffectiveLocation(obj.optString("location"));

					// Tags are set only when "impact_area" exists; otherwise setTags is never
					// called.
					if (obj.has("impact_area")) {
						ArrayList<CategoryEntity> cEntities = new ArrayList<CategoryEntity>();
						JSONArray arrayTag = obj.getJSONArray("impact_area");

						for (int k = 0; k < arrayTag.length(); k++) {
							JSONObject objTag = arrayTag.getJSONObject(k);
							CategoryEntity c = new CategoryEntity();
							c.setCategoryGroup(objTag.optString("group"));
							c.setCategoryId(objTag.optString("id"));
							c.setName(objTag.optString("name"));
							cEntities.add(c);
						}
						partner.setTags(cEntities);
					}
					partners.add(partner);
				}
				// put replaces any earlier list for the same city, so a repeated city keeps only
				// its last group.
				partnersMap.put(city, partners);
			}

			return partnersMap;
		} catch (Exception e) {
			// The message is discarded, and the map of cities completed before the failure is
			// returned.
			e.getMessage();

		}

		return partnersMap;
	}
}
