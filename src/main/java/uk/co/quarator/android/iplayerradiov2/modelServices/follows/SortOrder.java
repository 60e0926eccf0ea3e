/*
 * Maps the UI's episode sort order onto the follows service's sort values: A_TO_Z becomes
 * PROGRAMME_TITLES, MOST_RECENT becomes AVAILABLE_FROM_DATE, and anything else becomes DEFAULT.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.EpisodeSortOrder;

public enum SortOrder {
	DEFAULT, PROGRAMME_TITLES, AVAILABLE_FROM_DATE;
	
	public static SortOrder get(EpisodeSortOrder sortOrder) {
		switch (sortOrder) {
		case A_TO_Z:
			return PROGRAMME_TITLES;
		case MOST_RECENT:
			return AVAILABLE_FROM_DATE;
		default:
			return DEFAULT;
		}
	}
}
