/*
 * Joins names with the artist_names_separator string resource, placed only between names. An empty
 * list gives an empty string, and [A, B, C] gives A + separator + B + separator + C.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.res.Resources;

import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;

public class ArtistNamesBuilder {

	public static String convert(List<String> listOfNames, Resources res) {

		String newLine = "";

		Iterator<String> iter = listOfNames.iterator();

		if (iter.hasNext()) {
			String current = iter.next();
			newLine += current;
		}

		if (iter.hasNext()) {
			String separator  = res.getString(R.string.artist_names_separator);
			while (iter.hasNext()) {
				String current = iter.next();

				newLine += separator + current;
			}
		}

		return newLine;
	}

}
