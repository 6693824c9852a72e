// Stand-in for the device-management server's API.
package net.syralia.util.util;

import java.util.List;

public class CollectionUtil {
	// Adds each item of a comma-separated text, trimmed; empty items and a null text add nothing.
	public static void addCommaSeparatedList(List list, String text) {
		if (text == null)
			return;
		String[] items = text.split(",");
		for (int i = 0; i < items.length; i++) {
			if (items[i].trim().length() > 0)
				list.add(items[i].trim());
		}
	}
}
