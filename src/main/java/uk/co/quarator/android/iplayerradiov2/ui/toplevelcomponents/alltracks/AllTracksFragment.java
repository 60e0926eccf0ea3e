/*
 * Shows the track list for one station and programme through an AllTracksController. newInstance
 * packs the station, programme and play mode into the fragment arguments. onCreate unpacks them,
 * starts analytics tracking and builds the controller. onCreateView then hands the controller its
 * content view, and onDestroyView tells it that view is gone. Because the constructor registers
 * the fragment as a track-feed listener, each feed change reaches the controller as a new filter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.model.ids.BundledIds;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.TrackFeedBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.AllTracksController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.alltracks.AllTracksContentView;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class AllTracksFragment extends BaseFragment implements ListenerRegistry.TrackFeedListener {
    /**
     * The fragment is passed in both argument positions. Its task queue backs the dependencies
     * that onCreate builds for the controller.
     */
    private final ComponentController componentBinder = new ComponentController(this, this);
    private AllTracksController allTracksController;

    public static AllTracksFragment newInstance(StationId stationId, ProgrammeId brandId, PlayMode playMode) {
        AllTracksFragment fragment = new AllTracksFragment();
        Bundle bundle = new Bundle();
        bundle.putString("station_id", stationId.stringValue());
        bundle.putString("programme_id", brandId.stringValue());
        // The mode is stored as its enum ordinal, so onCreate's PlayMode.values() lookup maps it
        // back correctly only while the enum order stays the same. For example, ordinal 0 always
        // reads back as the first constant.
        bundle.putInt("programme_type", playMode.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    public AllTracksFragment() {
        // The listener is registered at construction, before onCreate has created the controller
        // that onTrackFeedChanged forwards to.
        TrackFeedBinder.bindTrackFeed(this, this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        ProgrammeId programmeId = new ProgrammeId(BundledIds.getIdString(arguments, "programme_id"));
        StationId stationId = new StationId(BundledIds.getIdString(arguments, "station_id"));
        PlayMode playMode = PlayMode.values()[arguments.getInt("programme_type")];
        // The controller is built here in onCreate so that it already exists when onCreateView
        // binds a view to it.
        Dependencies dependencies = buildViewController();
        AllTracksTracker.start(this, playMode);
        allTracksController = new AllTracksController(dependencies, this, playMode, stationId);
        // The programme id is set after construction, since the controller's constructor takes
        // only the dependencies, host, mode and station.
        allTracksController.setProgrammeId(programmeId);
    }

    private Dependencies buildViewController() {
        return ComponentProvider.createDependencies(getActivity(), componentBinder.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_tracks_on_demand_view, container, false);
        final AllTracksContentView allTracksContentView = (AllTracksContentView) view.findViewById(R.id.all_tracks_collection_view);
        // The inflated collection view is bound to the controller here; onDestroyView later
        // releases it through onViewDestroyed.
        allTracksController.bindView(allTracksContentView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        allTracksController.onViewDestroyed();
    }

    @Override
    public void onTrackFeedChanged(String trackFeedUri) {
        // Each feed URI replaces the controller's current filter.
        allTracksController.setFilter(trackFeedUri);
    }
}
