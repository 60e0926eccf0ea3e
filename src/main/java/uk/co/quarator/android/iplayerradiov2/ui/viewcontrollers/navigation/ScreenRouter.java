package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelView.HeaderButtons.SHOW_CLOSE_BUTTON;
import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelView.HeaderButtons.SHOW_NAV_DRAWER_AND_SEARCH_BUTTON;
import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelView.HeaderButtons.SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

public final class ScreenRouter {

	/**
	 * Each branch applies a full header, section, title, bottom bar and drawer setup, so no state
	 * leaks from the previous screen.
	 */
	public static void route(TopLevelView view, NavigationEntry entry) {
		switch (entry.screen) {
		case HIGHLIGHTS:
			showHighlights(view);
			break;

		case MY_RADIO:
			showMyRadio(view);
			break;
			
		case INFO:
			showInfo(view);
			break;
		
		case STATION_LOGO:
			showStationLogo(view, entry.itemId);
			break;

		case STATION_LOGO_WITH_UP:
			showStationLogoWithUp(view, entry.itemId);
			break;

		// itemId holds a programme id here, not a station id.
		case STATION_LOGO_FROM_PROGRAMME:
			showProgrammeLogo(view, entry.itemId);
			break;

		case SEARCH:
			showSearch(view);
			break;

		// For categories, itemId is the category and extraValue is the title shown in the header.
		case CATEGORIES:
			showCategories(view, entry.itemId, entry.extraValue);
			break;

		case SETTINGS:
			showSettings(view);
			break;
			
		case CLOCK_INTERSTITIAL:
			showClockInterstitial(view);
			break;
			
		case ALARM_SETTINGS:
			showAlarmSettings(view);
			break;

		case SLEEP_TIMER:
			showSleepTimer(view);
			break;
			
		case SCHEDULE:
			showSchedule(view);
			break;

		case DOWNLOAD_SETTINGS:
			showDownloadSettings(view);
			break;

		case PG_SETUP:
			showPgSetup(view);
			break;

		case DOWNLOADS:
			showDownloads(view);
			break;
		
		// itemId holds a collection id here, not a station id.
		case STATION_LOGO_FROM_COLLECTION:
			showCollectionLogo(view, entry.itemId);
			break;

		// Any screen without its own case falls back to home.
		case HOME:
		default:
			showHome(view);
			break;
		}
	}

	/**
	 * Modal-style pages set the close button, no section and hide both bottom bar and drawer.
	 */
	private static void showInfo(TopLevelView view) {
		view.showInfoPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}

	/**
	 * Home is the only screen that shows the bottom bar.
	 */
	private static void showHome(TopLevelView view) {
		view.showHomePage();
		view.setSection(Section.HOME);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.showBottomBar();
		view.showNavDrawer();
	}

	private static void showHighlights(TopLevelView view) {
		view.showHighlightsPage();
		view.setSection(Section.HIGHLIGHTS);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	private static void showMyRadio(TopLevelView view) {
		view.showMyRadioPage();
		view.setSection(Section.MY_RADIO);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	private static void showSchedule(TopLevelView view) {
		view.showSchedulePage();
		view.setSection(Section.SCHEDULE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	private static void showStationLogo(TopLevelView view, String stationId) {
		view.showStation(new StationId(stationId));
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	/**
	 * Same as showStationLogo except the header shows the close button instead of drawer and
	 * search.
	 */
	private static void showStationLogoWithUp(TopLevelView view, String stationId) {
		view.showStation(new StationId(stationId));
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}
	
	private static void showCollectionLogo(TopLevelView view, String collectionId) {
		view.showCollection(new CollectionId(collectionId));
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	private static void showProgrammeLogo(TopLevelView view, String diprId) {
		view.showProgramme(new ProgrammeId(diprId));
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	/**
	 * Search hides its own search button and the drawer.
	 */
	private static void showSearch(TopLevelView view) {
		view.showSearchPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH);
		view.hideBottomBar();
		view.hideNavDrawer();
	}

	/**
	 * The only route that sets a non-null title.
	 */
	private static void showCategories(TopLevelView view, String category, String title) {
		view.showCategories(category);
		view.setSection(Section.NONE);
		view.setTitle(title);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

	private static void showSettings(TopLevelView view) {
		view.showSettingsPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}
	
	private static void showAlarmSettings(TopLevelView view) {
		view.showAlarmSettingsPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}

	private static void showSleepTimer(TopLevelView view) {
		view.showSleepTimerPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}
	
	private static void showClockInterstitial(TopLevelView view) {
		view.showClockInterstitialPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}
	
	private static void showDownloadSettings(TopLevelView view) {
		view.showDownloadSettingsPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}

	private static void showPgSetup(TopLevelView view) {
		view.showPgSetupPage();
		view.setSection(Section.NONE);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_CLOSE_BUTTON);
		view.hideBottomBar();
		view.hideNavDrawer();
	}

	private static void showDownloads(TopLevelView view) {
		view.showDownloadsPage();
		view.setSection(Section.DOWNLOADS);
		view.setTitle(null);
		view.setHeaderButtons(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.hideBottomBar();
		view.showNavDrawer();
	}

}
