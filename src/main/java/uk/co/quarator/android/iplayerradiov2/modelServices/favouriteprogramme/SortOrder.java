/*
 * Maps a favourites screen sort choice onto a sort order, each of which carries a fixed parameter
 * string returned by paramValue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;

public enum SortOrder {

	DEFAULT(""),
	AVAILABLE_FROM_DATE("available_from_date"),
	AVAILABLE_TO_DATE("available_to_date"),
	PROGRAMME_TITLES("programme_titles");

	private String paramValue;

	private SortOrder(String paramValue) {
		this.paramValue = paramValue;
	}

	public String paramValue() {
		return this.paramValue;
	}

	public static SortOrder get(FavouritesSortOrder favouritesSortOrder) {
		// A_TO_Z maps to programme titles and LAST_CHANCE to the availability end date; any other
		// choice falls through to DEFAULT.
		switch(favouritesSortOrder) {
			case A_TO_Z: return SortOrder.PROGRAMME_TITLES;
			case LAST_CHANCE: return SortOrder.AVAILABLE_TO_DATE;
		}
		return SortOrder.DEFAULT;
	}
}
