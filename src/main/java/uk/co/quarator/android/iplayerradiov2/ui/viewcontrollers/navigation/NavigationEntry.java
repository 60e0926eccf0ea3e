/*
 * Holds one navigation history record: the screen to show plus up to two string arguments, which
 * the router reads as an item id and a second value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

public final class NavigationEntry {

	/**
	 * Saved instance state stores these values by ordinal, so changing their order changes what
	 * old bundles restore to.
	 */
	public enum Screen {
		HOME,
		HIGHLIGHTS,
		STATION_LOGO,
		STATION_LOGO_FROM_PROGRAMME,
		STATION_LOGO_FROM_COLLECTION,
		STATION_LOGO_WITH_UP,
		SEARCH,
		CATEGORIES,
		DOWNLOAD_SETTINGS,
		PG_SETUP,
		INFO,
		MY_RADIO,
		SETTINGS,
		CLOCK_INTERSTITIAL,
		ALARM_SETTINGS,
		SLEEP_TIMER,
		SCHEDULE,
		DOWNLOADS
	}
	
	public Screen screen;
	public String itemId;
	public String extraValue;

}
