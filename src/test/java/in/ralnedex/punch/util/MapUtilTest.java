package in.ralnedex.punch.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

	@Test
	public void ordersReactionTotalsLargestFirst() {
		Map<String, Integer> totals = new HashMap<String, Integer>();
		totals.put("horn", 2);
		totals.put("box", 9);
		totals.put("egg", 1);
		totals.put("fire", 5);

		assertEquals(Arrays.asList("box", "fire", "horn", "egg"),
				new ArrayList<String>(MapUtil.sortByValue(totals).keySet()));
	}
}
