/*
 * Orders favourites by passing each title through TextUtils2.normalizeTitle and comparing the
 * resulting keys lexicographically with String.compareTo.
 */
package uk.co.quarator.android.iplayerradiov2.model.favourites;

import java.util.Comparator;

import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

public class Favourite$AToZComparator implements Comparator<Favourite> {
	@Override
	public int compare(Favourite first, Favourite second) {
		final String key1 = TextUtils2.normalizeTitle(first.getTitle());
		final String key2 = TextUtils2.normalizeTitle(second.getTitle());
		return key1.compareTo(key2);
	}
}
