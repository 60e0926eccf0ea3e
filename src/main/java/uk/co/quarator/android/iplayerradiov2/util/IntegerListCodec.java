/*
 * Converts integer lists to and from one string, so that for non-null values encode and decode
 * undo each other: [3, 14, 7] becomes "3,14,7" and back.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of integers as one comma-separated string.
 */
public final class IntegerListCodec {

	private static final String SEPARATOR = ",";

	private IntegerListCodec() {
	}

	public static String encode(List<Integer> values) {
		StringBuilder builder = new StringBuilder();
		for (Integer value : values) {
			// The separator goes before every value but the first, so an empty list gives an empty
			// string and [5] gives "5".
			if (builder.length() > 0) {
				builder.append(SEPARATOR);
			}
			builder.append(value);
		}
		return builder.toString();
	}

	/**
	 * An empty string gives an empty list. The list returned may be changed.
	 */
	public static List<Integer> decode(String encoded) {
		List<Integer> values = new ArrayList<>();
		// A null string is handled like an empty one.
		if (encoded != null && !encoded.isEmpty()) {
			for (String value : encoded.split(SEPARATOR)) {
				// Pieces are trimmed, so " 1, 2" decodes; an empty piece, as in "1,,2", makes
				// valueOf throw NumberFormatException, while a trailing comma is dropped by split.
				values.add(Integer.valueOf(value.trim()));
			}
		}
		return values;
	}
}
