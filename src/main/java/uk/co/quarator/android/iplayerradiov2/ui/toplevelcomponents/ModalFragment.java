/*
 * Hosts a modal area whose screens are kept on a stack by a StackNavigator that draws into the
 * modal container view. Every public show, open and close method forwards to that navigator, so
 * these methods work only once onCreate has built it. The TopLevelMessageRouter is made in the
 * constructor and receives the navigator in onCreate. The navigator's stack is saved to and
 * restored from the instance state bundle under one shared key.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.navigation.StackNavigator;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.navigation.TopLevelMessageRouter;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

/**
 * Modal container whose content is managed by a fragment stack navigator.
 */
public final class ModalFragment extends BaseFragment {

    private static final String TAG = "f";

    /**
     * Package-visible and created with the fragment itself, so it exists before onCreate.
     */
    TopLevelMessageRouter stateHelper;
    StackNavigator controller;

    public ModalFragment() {
        // Required no-arg constructor
        stateHelper = new TopLevelMessageRouter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be built before restoreFragmentStack runs and before any caller reaches the
        // forwarding methods below, all of which dereference it.
        controller = new StackNavigator(this, new StackNavigator.ContainerIdProvider() {
            @Override
            public int getContainerId() {
                return R.id.modal_container_id;
            }
        });
        stateHelper.setNavigator(controller);
        // The router already holds the navigator when the saved stack is restored.
        restoreFragmentStack(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it.
        return inflater.inflate(R.layout.modal_fragment, container, false);
    }

    public void showProgramme(ProgrammeId programmeId, LinkFactory.Link link) {
        controller.showProgramme(programmeId, link);
    }

    /**
     * Resets the whole stack rather than removing only the top screen.
     */
    public void popModal() {
        controller.resetStack();
    }

    public boolean canPop() {
        return controller.canGoBack();
    }

    /**
     * True when the navigator has a back stack, whereas canPop asks whether the navigator can go
     * back.
     */
    public boolean isShowingModal() {
        return controller.hasBackStack();
    }

    /**
     * Delegates to the navigator's openTlec. On this class, openTlec delegates to showTlecEpisodes
     * and showTlec delegates to showTlec.
     */
    public void showEpisode(TlecId episodeId, LinkFactory.Link link) {
        controller.openTlec(episodeId, link);
    }

    public void showTlec(TlecId tlecId) {
        controller.showTlec(tlecId);
    }

    public void showStation(StationId station) {
        controller.showStation(station);
    }

    public void showStationProgramme(StationId stationId, ProgrammeId programmeId, PlayMode playMode) {
        controller.showStationProgramme(stationId, programmeId, playMode);
    }

    public void showSettings() {
        controller.showSettings();
    }

    public void showAlarmSettings() {
        controller.showAlarmSettings();
    }

    public void showClockInterstitial() {
        controller.showClockInterstitial();
    }

    public void showSleepTimer() {
        controller.showSleepTimer();
    }

    public void closeSleepTimer() {
        controller.closeSleepTimer();
    }

    /**
     * showProgramme uses the navigator's showProgramme, but this method uses openProgramme.
     */
    public void showProgrammeDetail(ProgrammeId programmeId, LinkFactory.Link link) {
        controller.openProgramme(programmeId, link);
    }

    public void showCollection(CollectionId collectionId, LinkFactory.Link link) {
        controller.openCollection(collectionId, link);
    }

    public void openTlec(TlecId tlecId) {
        controller.showTlecEpisodes(tlecId);
    }

    public void showPodcastEpisode(String searchTerm, StationId stationId) {
        controller.showPodcastEpisode(searchTerm, stationId);
    }

    public void showPodcastEpisodeById(String searchTerm, StationId stationId) {
        controller.showPodcastEpisodeById(searchTerm, stationId);
    }

    public void showPodcast(String pid, String query, StationId stationId) {
        controller.showPodcast(pid, query, stationId);
    }

    public void showCollectionFrom(CollectionId collectionId, String searchTerm) {
        controller.openCollectionPage(collectionId, searchTerm);
    }

    public void showBrand(BrandId brandId, String brandTitle) {
        controller.openBrand(brandId, brandTitle);
    }

    public void showDownloadSettings() {
        controller.showDownloadSettings();
    }

    public void showInfo() {
        controller.showInfo();
    }

    private void restoreFragmentStack(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. A missing entry reaches
            // restoreState as null.
            Parcelable savedState = savedInstanceState.getParcelable("fragment_stack_save_state");
            controller.restoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved after the base fragment's own state, under the key read back in
        // restoreFragmentStack.
        savedInstanceState.putParcelable("fragment_stack_save_state", controller.saveState());
    }
}
