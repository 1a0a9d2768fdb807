package in.ralnedex.punch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.ralnedex.punch.entity.UserProfileEntity;
import in.ralnedex.punch.util.GlobalVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile page: identity, punches, who follows whom, whether the viewer follows, and points.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileParserTest {

	static final String LISTS = "\"reactions\":[],\"posted\":[{\"id\":\"31\",\"group\":\"11\"},{\"id\":\"32\",\"group\":\"11\"}],"
			+ "\"following\":{\"common\":[{\"id\":\"3\",\"group\":\"9\"}],\"others\":[{\"id\":\"4\",\"group\":\"9\"}]},";

	@Test
	public void readsProfileAndSeesTheViewerAmongFollowers() throws Exception {
		GlobalVariable.PUNCH_USER_ID = "2";
		GlobalVariable.PUNCH_USER_GROUP = "9";
		UserProfileEntity user = new UserProfileParser().parseResponse(new JSONObject("{" + LISTS
				+ "\"followers\":{\"common\":[],\"others\":[{\"id\":\"2\",\"group\":\"9\"}]},"
				+ "\"details\":[{\"id\":\"1\",\"group\":\"9\",\"name\":\"Asha\",\"city\":\"Pune\"}],"
				+ "\"level_title\":\"Activist\",\"points_acquired\":{\"sum\":\"12\"},\"reward_points\":\"60\"}"));

		assertEquals("Asha", user.getName());
		assertEquals("Activist", user.getTitle());
		assertEquals(2, user.getPosts().size());
		assertEquals("following", user.getFollowing().get(0).getType());
		assertEquals("others", user.getFollowing().get(1).getType());
		assertEquals("others", user.getFollowers().get(0).getType());
		assertTrue(user.isFollowing());
		assertEquals("12", user.getPointsAcquired());
		assertEquals("60", user.getPointsAvailable());
	}

	@Test
	public void givesZeroPointsWithoutPointKeys() throws Exception {
		UserProfileEntity user = new UserProfileParser().parseResponse(new JSONObject("{" + LISTS
				+ "\"followers\":{\"common\":[],\"others\":[]},\"details\":[{\"id\":\"1\",\"group\":\"9\"}]}"));

		assertEquals(0, Integer.parseInt(user.getPointsAcquired()));
		assertEquals(0, Integer.parseInt(user.getPointsAvailable()));
	}

	@Test
	public void keepsWhatWasReadBeforeAMissingSection() throws Exception {
		UserProfileEntity user = new UserProfileParser().parseResponse(new JSONObject("{" + LISTS + "\"details\":[]}"));

		assertEquals(2, user.getFollowing().size());
		assertEquals(0, user.getFollowers().size());
	}
}
