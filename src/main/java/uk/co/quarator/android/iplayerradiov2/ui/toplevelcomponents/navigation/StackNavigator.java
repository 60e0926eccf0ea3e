/*
 * Gives screens one set of named navigation calls over the host fragment's child fragment manager.
 * Each show or open method forwards straight to a FragmentNavigator built at construction,
 * sometimes under a different method name, while the back-stack checks read the child manager's
 * entry count directly. State is saved and restored as a Bundle wrapping the navigator's own
 * parcelable under a fixed key, so the two state methods must stay in step.
 */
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
 * Navigation facade over the host's child fragment manager.
 */
public final class StackNavigator {
    
    /**
     * Package-private, so code in this package can reach the navigator directly; every navigation
     * call here goes through it.
     */
    FragmentNavigator stackManager;

    /**
     * Read directly for back-stack entry counts in canGoBack and hasBackStack.
     */
    private FragmentManager childFragmentManager;

    /**
     * The container id is read once here; the navigator is built from the child manager, that id
     * and the host.
     */
    public StackNavigator(BaseFragment host, ContainerIdProvider viewController) {
        childFragmentManager = host.getChildFragmentManager();
        stackManager = new FragmentNavigator(childFragmentManager, viewController.getContainerId(), host);
    }

    /**
     * Opens the top-level programme with the given link, whereas showTlec uses the navigator's
     * default entry, which takes no link.
     */
    public void openTlec(TlecId id, LinkFactory.Link link) {
        stackManager.showTopLevelProgramme(id, link);
    }

    public void showTlec(TlecId id) {
        stackManager.showTopLevelProgrammeDefault(id);
    }

    public void showStation(StationId stationId) {
        stackManager.showStationSchedule(stationId);
    }

    /**
     * Maps to the navigator's all-tracks on-demand screen for that station and programme, passing
     * the play mode through unchanged.
     */
    public void showStationProgramme(StationId stationId, ProgrammeId programmeId, PlayMode playMode) {
        stackManager.showAllTracksOnDemand(stationId, programmeId, playMode);
    }

    public void showSettings() {
        stackManager.showSettings();
    }

    public void showClockInterstitial() {
        stackManager.showClockInterstitial();
    }

    /**
     * The router uses this for search messages.
     */
    public void returnToSettings() {
        stackManager.returnToSettings();
    }

    public void showParentalGuidanceModify() {
        stackManager.showParentalGuidanceModify();
    }

    public void showParentalGuidanceSettings() {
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

    /**
     * Unlike showTlec above, this calls the navigator's own showTlec for the episode list.
     */
    public void showTlecEpisodes(TlecId id) {
        stackManager.showTlec(id);
    }

    public void showPodcastEpisode(String search, StationId stationId) {
        stackManager.showPodcastEpisode(search, stationId);
    }

    public void showPodcastEpisodeById(String search, StationId stationId) {
        stackManager.showPodcastEpisodeById(search, stationId);
    }

    public void showPodcast(String search, String filter, StationId stationId) {
        stackManager.showPodcast(search, filter, stationId);
    }

    public void showDownloadSettings() {
        stackManager.showDownloadSettings();
    }

    public void showAlarmSettings() {
        stackManager.showAlarmSettings();
    }

    public void showSleepTimer() {
        stackManager.showSleepTimer();
    }

    public void closeSleepTimer() {
        stackManager.closeSleepTimer();
    }

    public void showInfo() {
        stackManager.showInfo();
    }

    public void showProgramme(ProgrammeId programmeId, LinkFactory.Link link) {
        stackManager.showProgramme(programmeId, link);
    }

    /**
     * Clears the navigator's back stack.
     */
    public void resetStack() {
        stackManager.clearBackStack();
    }

    // Only delegates to the navigator when there is more than the root entry on the stack
    public boolean canGoBack() {
        // Going back is performed, not just checked: with 2 entries it calls goBack and returns
        // that result, while with 1 or 0 it returns false and leaves the stack alone.
        boolean bool = childFragmentManager.getBackStackEntryCount() > 1;
        if (bool) {
            bool = stackManager.goBack();
        }
        return bool;
    }

    public boolean hasBackStack() {
        // Same count rule as canGoBack but with no side effect, so a stack holding only the root
        // entry gives false.
        return childFragmentManager.getBackStackEntryCount() > 1;
    }

    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        // This key must match the one restoreState reads.
        bundle.putParcelable("stack_manager_helper", stackManager.saveState());
        return bundle;
    }

    public void restoreState(Parcelable saved) {
        // Expects the Bundle built by saveState; any other Parcelable type fails this cast.
        Bundle bundle = (Bundle) saved;
        stackManager.restoreState(bundle.getParcelable("stack_manager_helper"));
    }

    /**
     * Supplies the layout id of the view the navigator places child fragments into.
     */
    public interface ContainerIdProvider {
        int getContainerId();
    }
}
