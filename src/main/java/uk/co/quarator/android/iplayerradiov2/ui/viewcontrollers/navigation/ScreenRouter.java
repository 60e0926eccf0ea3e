/*
 * Turns a navigation entry into calls on the top-level view. route picks one helper per screen.
 * Each helper may set content or a top-bar subject, and every helper sets the highlighted drawer
 * section, the selected category, the navigation button mode, the overlay placement and whether
 * the top bar is expanded or collapsed. Because all five are set on each call, none of them carry
 * over from the previous screen.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent.NavigationMode.SHOW_CLOSE_BUTTON;
import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent.NavigationMode.SHOW_NAV_DRAWER_AND_SEARCH_BUTTON;
import static uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent.NavigationMode.SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

public final class ScreenRouter {

	public static void route(TopLevelComponent view, NavigationEntry entry) {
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

		case STATION_LOGO_FROM_PROGRAMME:
			showProgrammeLogo(view, entry.itemId);
			break;

		case SEARCH:
			showSearch(view);
			break;

		case CATEGORIES:
			// The only case that passes both strings from the entry.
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
		
		case STATION_LOGO_FROM_COLLECTION:
			showCollectionLogo(view, entry.itemId);
			break;

		// Every other Screen value has its own case, so default is reached only by a Screen value
		// that has no case here.
		case HOME:
		default:
			showHome(view);
			break;
		}
	}

	/**
	 * Follows the same layout as the settings pages: a close button instead of the drawer, no
	 * section, and a collapsed top bar.
	 */
	private static void showInfo(TopLevelComponent view) {
		view.showInformation();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}

	/**
	 * Home sets no content view; it clears the top-bar station with null. It is the only helper
	 * that uses setOverlayAboveContentUnlessInLandscape.
	 */
	private static void showHome(TopLevelComponent view) {
		view.setTopBarStation(null);
		view.setNavigationPage(Section.HOME);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContentUnlessInLandscape();
		view.expandTopBar();
	}

	/**
	 * Highlights, My Radio, Schedule and Downloads share one layout: drawer and search buttons, an
	 * expanded bar, and their own drawer section highlighted.
	 */
	private static void showHighlights(TopLevelComponent view) {
		view.showHighlights();
		view.setNavigationPage(Section.HIGHLIGHTS);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	private static void showMyRadio(TopLevelComponent view) {
		view.showMyRadio();
		view.setNavigationPage(Section.MY_RADIO);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	private static void showSchedule(TopLevelComponent view) {
		view.showSchedule();
		view.setNavigationPage(Section.SCHEDULE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	/**
	 * The stored itemId string is wrapped back into a StationId for the top bar. The drawer button
	 * stays, unlike STATION_LOGO_WITH_UP, but no section is highlighted.
	 */
	private static void showStationLogo(TopLevelComponent view, String stationId) {
		view.setTopBarStation(new StationId(stationId));
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	/**
	 * Identical to showStationLogo except for the close button; Navigator reaches it through
	 * goStationWithUp and goProgrammeOrStation.
	 */
	private static void showStationLogoWithUp(TopLevelComponent view, String stationId) {
		view.setTopBarStation(new StationId(stationId));
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}
	
	/**
	 * The top bar shows a collection rather than a station, with a close button and the bar
	 * expanded.
	 */
	private static void showCollectionLogo(TopLevelComponent view, String collectionId) {
		view.setTopBarCollection(new CollectionId(collectionId));
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	/**
	 * Navigator stores the string of a TopLevelProgrammeIdentifier, and that string is read here
	 * as a ProgrammeId.
	 */
	private static void showProgrammeLogo(TopLevelComponent view, String diprId) {
		view.setTopBarProgramme(new ProgrammeId(diprId));
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	/**
	 * Search is the only screen that uses SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH, so the search
	 * button is hidden while search is showing.
	 */
	private static void showSearch(TopLevelComponent view) {
		view.showSearch();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}

	/**
	 * category chooses the content, and title, which comes from extraValue, is the only non-null
	 * value any helper passes to setSelectedCategoryId.
	 */
	private static void showCategories(TopLevelComponent view, String category, String title) {
		view.showCategories(category);
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(title);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

	/**
	 * Settings, alarm settings, sleep timer, clock, download settings and PG setup share one
	 * layout: close button, no section, overlay above content and a collapsed bar.
	 */
	private static void showSettings(TopLevelComponent view) {
		view.showSettings();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}
	
	private static void showAlarmSettings(TopLevelComponent view) {
		view.showAlarmSettings();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}

	private static void showSleepTimer(TopLevelComponent view) {
		view.showSleepTimer();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}
	
	private static void showClockInterstitial(TopLevelComponent view) {
		view.showClock();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}
	
	private static void showDownloadSettings(TopLevelComponent view) {
		view.showDownloadSettings();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}

	private static void showPgSetup(TopLevelComponent view) {
		view.showPgSetup();
		view.setNavigationPage(Section.NONE);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_CLOSE_BUTTON);
		view.setOverlayAboveContent();
		view.collapseTopBar();
	}

	/**
	 * Unlike download settings, downloads is a drawer section with the drawer and search buttons
	 * and an expanded bar.
	 */
	private static void showDownloads(TopLevelComponent view) {
		view.showDownloads();
		view.setNavigationPage(Section.DOWNLOADS);
		view.setSelectedCategoryId(null);
		view.setNavigationMode(SHOW_NAV_DRAWER_AND_SEARCH_BUTTON);
		view.setOverlayAboveContent();
		view.expandTopBar();
	}

}
