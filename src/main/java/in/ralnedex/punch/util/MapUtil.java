/*
 * Reorders a map's entries by value through a sorted copy of its entry list, which is then copied
 * into a LinkedHashMap whose insertion order keeps the sort. The input map is left as it was.
 */
package in.ralnedex.punch.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

	/**
	 * Returns the entries ordered by value, largest first, so the most used reactions come first.
	 */
	public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
				// The arguments are swapped to sort in descending order. Collections.sort is
				// stable, so equal values keep their input order: a LinkedHashMap {a=2, b=5, c=2}
				// becomes {b=5, a=2, c=2}.
				return b.getValue().compareTo(a.getValue());
			}
		});
		LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> e : entries)
			result.put(e.getKey(), e.getValue());
		return result;
	}
}
