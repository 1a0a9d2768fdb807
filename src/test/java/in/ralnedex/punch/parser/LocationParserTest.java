/*
 * Feeds hand-written JSON to CityParser and LocationParser and checks the result. The cities of
 * "result" come back in array order with id, group and name, and an extra key is ignored.
 * LocationParser builds a map from city name to that city's areas.
 */
package in.ralnedex.punch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ralnedex.punch.entity.CityEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cities in server order, and the areas of each city keyed by the city's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationParserTest {

	@Test
	public void readsCitiesInOrder() throws Exception {
		List<CityEntity> cities = new CityParser().parseJSONRespone(new JSONObject(
				"{\"result\":[{\"id\":\"4\",\"group\":\"28\",\"location_name\":\"Pune\",\"in_system_has_location\":\"#1\"},"
						+ "{\"id\":\"6\",\"group\":\"28\",\"location_name\":\"Agra\"}]}"));

		assertEquals(2, cities.size());
		assertEquals("4", cities.get(0).getCityId());
		assertEquals("28", cities.get(0).getCityGroup());
		assertEquals("Pune", cities.get(0).getCityName());
		assertEquals("Agra", cities.get(1).getCityName());
	}

	/**
	 * A string in place of an object stops parsing there, yet the city read before it is kept.
	 */
	@Test
	public void keepsTheCitiesBeforeAMalformedEntry() throws Exception {
		List<CityEntity> cities = new CityParser().parseJSONRespone(new JSONObject(
				"{\"result\":[{\"id\":\"4\",\"group\":\"28\",\"location_name\":\"Pune\"},\"oops\"]}"));

		assertEquals(1, cities.size());
		// An object with no result key gives an empty list rather than null.
		assertEquals(0, new CityParser().parseJSONRespone(new JSONObject("{}")).size());
	}

	/**
	 * Each "locations" entry becomes a map key from its name, with its "units" parsed like cities;
	 * an entry without units maps to null, so get returns null for it.
	 */
	@Test
	public void groupsAreasByCityNameAndGivesNullForACityWithoutUnits() throws Exception {
		Map<String, List<CityEntity>> areas = new LocationParser().parseJSONRespone(new JSONObject(
				"{\"locations\":[{\"name\":\"Pune\",\"units\":[{\"id\":\"5\",\"group\":\"28\",\"location_name\":\"Camp\"}]},"
						+ "{\"name\":\"Agra\"}]}"));

		assertEquals("Camp", areas.get("Pune").get(0).getCityName());
		assertEquals("5", areas.get("Pune").get(0).getCityId());
		assertNull(areas.get("Agra"));
	}
}
