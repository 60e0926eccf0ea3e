/*
 * Contract the navigator uses to drive the main screen's frame. Each show method switches the
 * content, while the setters adjust the top bar, header buttons and overlay on their own.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

/**
 * The main screen's frame as the navigator drives it: which page the top bar shows, the selected
 * section and category, the header buttons, where the player overlay sits and whether the top bar
 * is expanded.
 */
public interface TopLevelComponent {

    /**
     * Header button sets that setNavigationMode chooses between: a close button, the drawer button
     * alone, or the drawer button with search.
     */
    enum NavigationMode {
        SHOW_CLOSE_BUTTON,
        SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH,
        SHOW_NAV_DRAWER_AND_SEARCH_BUTTON
    }

    /**
     * Matches the two setOverlay methods below; no method in this interface takes this enum.
     */
    enum OverlayPosition {
        ABOVE_CONTENT,
        ABOVE_CONTENT_UNLESS_IN_LANDSCAPE
    }

    void setNavigationPage(Section section);

    /**
     * A category id string of the same kind that showCategories takes.
     */
    void setSelectedCategoryId(String id);

    /**
     * A null station shows the app logo.
     */
    void setTopBarStation(StationId stationId);

    /**
     * Top bar for a collection, parallel to the station and programme setters.
     */
    void setTopBarCollection(CollectionId collectionId);

    void setTopBarProgramme(ProgrammeId pid);

    void showHighlights();

    void showMyRadio();

    void showSearch();

    void showCategories(String id);

    void showSettings();

    void showClock();

    void showAlarmSettings();

    void showSleepTimer();

    void showDownloadSettings();

    void showPgSetup();

    void showInformation();

    void showSchedule();

    void showDownloads();

    void showHidden();

    /**
     * Picks which header buttons are shown; see NavigationMode.
     */
    void setNavigationMode(NavigationMode mode);

    void setOverlayAboveContent();

    void setOverlayAboveContentUnlessInLandscape();

    void collapseTopBar();

    void expandTopBar();
}
