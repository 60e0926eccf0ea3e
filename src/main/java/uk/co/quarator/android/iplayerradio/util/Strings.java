/*
 * Joins and splits lists of strings using a tab delimiter, and appends a dot to a non-empty
 * string.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class Strings {
	
	private static final String DELIMITER = "\t";
	
	public static String join(final Collection<String> strings) {
		final StringBuilder ret = new StringBuilder();
		// Counts down the remaining elements so that a tab goes only between items and not after
		// the last one.
		int i = strings.size();
		for (final String string : strings) {
			ret.append(string);
			if (i > 1) {
				ret.append(DELIMITER);
			}
			i--;
		}
		return ret.toString();
	}
	
	public static List<String> split(final String value) {
		// String.split drops trailing empty strings, and the returned list is fixed-size.
		return Arrays.asList(value.split(DELIMITER));
	}

	/**
	 * Appends a "." if a string is not null and not empty, otherwise returns an empty string
	 */
	public static String appendDotIfNotEmpty(final String parameter) {
		final boolean isNullOrEmpty = (parameter == null || "".equals(parameter));
		return (isNullOrEmpty) ? "" : parameter + ".";
	}

}
