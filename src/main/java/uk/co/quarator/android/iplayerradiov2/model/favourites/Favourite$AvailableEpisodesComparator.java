/*
 * Orders favourites so that those with more available episodes come first, and breaks ties by
 * normalized title through the A-to-Z comparator.
 */
package uk.co.quarator.android.iplayerradiov2.model.favourites;

import java.util.Comparator;

public class Favourite$AvailableEpisodesComparator implements Comparator<Favourite> {
	Favourite$AToZComparator aToZComparator = new Favourite$AToZComparator();

	// Sorts by available episodes, then title
	public int compare(Favourite first, Favourite second) {
		int count1 = first.getAvailableEpisodes();
		int count2 = second.getAvailableEpisodes();
		// Second minus first gives descending order: counts 3 versus 5 yield 2, so the favourite
		// with 5 sorts first.
		int numAvailableComparison = count2 - count1;

		if (numAvailableComparison == 0) {
			return aToZComparator.compare(first, second);
		} else {
			return numAvailableComparison;
		}
	}
}
