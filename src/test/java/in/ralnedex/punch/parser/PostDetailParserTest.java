/*
 * Checks PostDetailParser on hand-written replies. It reads reaction totals keyed by their details
 * string, keeps the expression count as a string, and builds the list of users who reacted, with
 * each user's level as the title.
 */
package in.ralnedex.punch.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.ralnedex.punch.entity.ExpresedUser;
import in.ralnedex.punch.entity.PostExpresionEntity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The post detail page: reaction totals, the viewer's own reaction, and who reacted.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailParserTest {

	/**
	 * An empty user_reaction array gives a null own reaction rather than an empty one.
	 */
	@Test
	public void readsReactionTotalsAndLeavesNoOwnReactionForAnEmptyList() throws Exception {
		PostExpresionEntity e = new PostDetailParser().parseExpressionSONRespone(new JSONObject(
				"{\"expression_count\":\"4\",\"reactions_count\":[{\"details\":\"box\",\"total\":3},"
						+ "{\"details\":\"horn\",\"total\":1}],\"user_reaction\":[]}"));

		assertEquals("4", e.getExpressionCount());
		assertEquals(Integer.valueOf(3), e.getReactionsMap().get("box"));
		assertEquals(Integer.valueOf(1), e.getReactionsMap().get("horn"));
		assertNull(e.getUserReaction());
	}

	/**
	 * The second user has no user_details, so reading stops there; the third user is never
	 * reached, and only the first is returned.
	 */
	@Test
	public void keepsTheUsersBeforeOneWithoutDetails() throws Exception {
		List<ExpresedUser> users = new PostDetailParser().parseExpressedUserJsonObject(new JSONObject(
				"{\"users\":[{\"user_level\":\"Activist\",\"user_details\":{\"id\":\"1\",\"group\":\"9\","
						+ "\"user\":\"Asha\",\"details\":\"box\",\"date\":\"Mon, 05 Jan 2015 10:00:00 GMT\"}},"
						+ "{\"user_level\":\"Rookie\"},{\"user_level\":\"Rookie\",\"user_details\":{\"id\":\"2\"}}]}"));

		assertEquals(1, users.size());
		assertEquals("Asha", users.get(0).getUser());
		assertEquals("box", users.get(0).getDetails());
		assertEquals("Activist", users.get(0).getTitle());
	}
}
