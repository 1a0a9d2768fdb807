package in.ralnedex.punch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ralnedex.punch.entity.MyWorldPost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timeline page: posts with their author, category, city and area, and the whole page
 * dropped when one post lacks a required part.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineParserTest {

	static String post(String details) {
		return "{\"author\":[{\"id\":\"1\",\"group\":\"9\",\"name\":\"Asha\",\"social_network\":{}}],"
				+ "\"categories\":[{\"id\":\"7\",\"group\":\"12\",\"name\":\"Roads\",\"expressions\":[\"box\",\"horn\"]}],"
				+ "\"expression_count\":\"3\",\"details\":" + details + ","
				+ "\"locations\":[{\"id\":\"4\",\"group\":\"28\",\"location_name\":\"Pune\"},"
				+ "{\"id\":\"5\",\"group\":\"28\",\"location_name\":\"Camp\"}]}";
	}

	@Test
	public void readsPostsAndGivesPaintWhenAuthorReactionIsMissing() throws Exception {
		MyWorldParser parser = new MyWorldParser();
		List<MyWorldPost> posts = parser.parseJSONRespone(new JSONObject("{\"total_new\":2,\"posts\":{\"post\":["
				+ post("[{\"id\":\"31\",\"group\":\"11\",\"image\":\"http://h/u.jpg\"}]") + "]}}"));

		assertEquals(1, posts.size());
		MyWorldPost p = posts.get(0);
		assertEquals("31", p.getPostId());
		assertEquals("11", p.getPostGroup());
		assertEquals("paint", p.getAuthor().getAuthorReaction());
		assertEquals("Roads", p.getCategory().getCategoryName());
		assertEquals("horn", p.getCategory().getExpression().get(1));
		assertEquals("Pune", p.getLocationCity().getLocationName());
		assertEquals("Camp", p.getLocationArea().getLocationName());
		assertEquals(2, parser.getTotalCount());
	}

	@Test
	public void dropsTheWholePageWhenAPostHasNoDetails() throws Exception {
		assertNull(new MyWorldParser().parseJSONRespone(new JSONObject("{\"posts\":{\"post\":["
				+ post("[{\"id\":\"31\",\"group\":\"11\"}]") + "," + post("[]") + "]}}")));
	}
}
