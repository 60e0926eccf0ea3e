package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.navigation;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;

import uk.co.quarator.android.iplayerradiov2.util.PlayMode;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.FragmentNavigator;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

/**
 * Navigation facade over the host's child fragment manager. Method names here do not match the
 * navigator calls they make (for example showHome calls showSettings), so follow the call rather
 * than the name.
 */
public final class StackNavigator {
    
    FragmentNavigator stackManager;

    private FragmentManager childFragmentManager;

    /**
     * The child manager, not the activity's, holds this stack, so its back stack is separate from
     * the host's.
     */
    public StackNavigator(BaseFragment host, ContainerIdProvider viewController) {
        childFragmentManager = host.getChildFragmentManager();
        stackManager = new FragmentNavigator(childFragmentManager, viewController.getContainerId(), host);
    }

    public void openTlec(TlecId id, LinkFactory.Link link) {
        stackManager.showTopLevelProgramme(id, link);
    }

    public void showTlec(TlecId id) {
        stackManager.showTopLevelProgrammeDefault(id);
    }

    public void showStation(StationId stationId) {
        stackManager.showStationSchedule(stationId);
    }

    public void showStationProgramme(StationId stationId, ProgrammeId programmeId, PlayMode playMode) {
        stackManager.showAllTracksOnDemand(stationId, programmeId, playMode);
    }

    /**
     * Calls the navigator's showSettings despite the method name.
     */
    public void showHome() {
        stackManager.showSettings();
    }

    public void showSchedule() {
        stackManager.showClockInterstitial();
    }

    /**
     * Calls returnToSettings; the router uses this for search messages.
     */
    public void popToRoot() {
        stackManager.returnToSettings();
    }

    public void showRecent() {
        stackManager.showParentalGuidanceModify();
    }

    public void showDownloads() {
        stackManager.showParentalGuidanceSettings();
    }

    public void openProgramme(ProgrammeId programmeId, LinkFactory.Link link) {
        stackManager.showProgrammeDetails(programmeId, link);
    }

    public void openCollection(CollectionId collectionId, LinkFactory.Link link) {
        stackManager.showCollection(collectionId, link);
    }

    public void openCollectionPage(CollectionId id, String title) {
        stackManager.showCollectionByName(id, title);
    }

    public void openBrand(BrandId brandId, String brandName) {
        stackManager.showBrand(brandId, brandName);
    }

    public void showTlecEpisodes(TlecId id) {
        stackManager.showTlec(id);
    }

    public void openStationSearch(String search, StationId stationId) {
        stackManager.showPodcastEpisode(search, stationId);
    }

    public void showStationSearch(String search, StationId stationId) {
        stackManager.showPodcastEpisodeById(search, stationId);
    }

    public void openStationSearchFilter(String search, String filter, StationId stationId) {
        stackManager.showPodcast(search, filter, stationId);
    }

    /**
     * These forward to settings, timer and info screens in the navigator, whatever the names say.
     */
    public void showEpisodes() {
        stackManager.showDownloadSettings();
    }

    public void showClips() {
        stackManager.showAlarmSettings();
    }

    public void showFilter() {
        stackManager.showSleepTimer();
    }

    public void showSearchResults() {
        stackManager.closeSleepTimer();
    }

    public void showCategory() {
        stackManager.showInfo();
    }

    public void showProgramme(ProgrammeId programmeId, LinkFactory.Link link) {
        stackManager.showProgramme(programmeId, link);
    }

    public void resetStack() {
        stackManager.clearBackStack();
    }

    // Only delegates to the navigator when there is more than the root entry on the stack
    public boolean canGoBack() {
        // One entry counts as the root, so back is only offered with at least two entries.
        // Example: a count of 1 returns false without calling goBack.
        boolean bool = childFragmentManager.getBackStackEntryCount() > 1;
        if (bool) {
            // The result is what goBack returns, which can still be false when entries exist.
            bool = stackManager.goBack();
        }
        return bool;
    }

    /**
     * Uses the same root rule as canGoBack but never navigates.
     */
    public boolean hasBackStack() {
        return childFragmentManager.getBackStackEntryCount() > 1;
    }

    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        // The key must match the one read in restoreState.
        bundle.putParcelable("stack_manager_helper", stackManager.saveState());
        return bundle;
    }

    public void restoreState(Parcelable saved) {
        // Expects the Bundle made by saveState; another Parcelable type throws ClassCastException.
        Bundle bundle = (Bundle) saved;
        stackManager.restoreState(bundle.getParcelable("stack_manager_helper"));
    }

    public interface ContainerIdProvider {
        int getContainerId();
    }
}
