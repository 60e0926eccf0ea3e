/*
 * Shows a dialog with one track's details and records its analytics. newInstance packs the track
 * and the programme id into arguments, and onCreate unpacks them. onCreate also wires a message
 * binder that reports link clicks and shares, then builds the detail controller and the
 * ReadMorePresenter. onCreateView hands the card view to the controller and wires the close
 * button, and onDestroyView detaches both. A track feed listener bound in the constructor pushes
 * each changed station id into the controller.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackParceler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackCardView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.TrackFeedBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.TrackDetailController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class ReadMoreDialogFragment extends BaseDialogFragment {
    private TrackDetailController readMorePresenter;
    /**
     * Created with the fragment itself as both arguments. Its task queue feeds the dependencies
     * built in createViewController.
     */
    private ComponentController dialogHelper = new ComponentController(this, this);
    private View closeView;
    private ReadMorePresenter readMoreCounter;


    public ReadMoreDialogFragment() {
        super();
        // The callback uses readMorePresenter, which onCreate assigns, and passes the station id
        // it receives to the controller as the programme id.
        TrackFeedBinder.bindTrackFeed(this, new ListenerRegistry.TrackFeedListener() {
            @Override
            public void onTrackFeedChanged(String stationId) {
                readMorePresenter.setProgrammeId(stationId);
            }
        });
    }

    public static ReadMoreDialogFragment newInstance(Track track, ProgrammeId programmeId) {
        // The track travels inside a TrackParceler so it can go into the Bundle. onCreate reads it
        // back under the same "track" key.
        final TrackParceler parceler = new TrackParceler(track);

        final Bundle bundle = new Bundle();
        bundle.putParcelable("track", parceler);
        bundle.putString("programmeId", programmeId.stringValue());

        final ReadMoreDialogFragment dialog = new ReadMoreDialogFragment();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written by newInstance.
        Track track = ((TrackParceler) getArguments().getParcelable("track")).getTrack();
        String programmeId = getArguments().getString("programmeId");

        // Each handler records its event and returns the message unchanged, so the message carries
        // on past the binder. The link handler reads readMoreCounter, which is assigned a few
        // lines below; the handlers run only when a message arrives.
        MessageBinder binder = MessageBinder.create(this)
                                            .register(TextMessage2.class, new MessageBinder.Handler2<TextMessage2>() {
                                                @Override public BaseMessage handle(TextMessage2 message) {
                                                    readMoreCounter.trackLinkClick(message.getText());
                                                    return message;
                                                }
                                            }).register(TrackStationMessage.class, new MessageBinder.Handler2<TrackStationMessage>() {
                    @Override public BaseMessage handle(TrackStationMessage message) {
                        trackShare(message);
                        return message;
                    }
                });

        // The controller must exist before onCreateView calls populate and before a track feed
        // change reaches the constructor's listener.
        readMorePresenter = new TrackDetailController(createViewController(), dialogHelper, track, binder, programmeId);
        // Its constructor also registers a FilterTermMsg handler on this fragment.
        readMoreCounter = new ReadMorePresenter(this);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // Width and height come from dimension resources and are applied when the dialog starts.
        DialogSizer.setSizeOnStart(this, getResources().getDimensionPixelSize(R.dimen.track_list_read_more_dialog_width),
                getResources()
                .getDimensionPixelSize(R.dimen.track_list_read_more_dialog_height));
    }

    private void trackShare(TrackStationMessage message) {
        // Sends the same click/share event with the record id as OnDemandEventTracker.shareRecord,
        // through the reporter for this activity.
        StatsReporter.getInstance(getActivity()).trackAction(null, "click", "share", new StringMap("record_id", message.getTrack().getRecordId()));
    }

    private MutableDependencies createViewController() {
        return ComponentProvider.createDependencies(getActivity(), dialogHelper.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.track_list_read_more_programme_detail_view, container, false);

        TrackCardView layout = (TrackCardView) view.findViewById(R.id.track_list_read_more_programme_detail_container);
        readMorePresenter.populate(layout);

        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is cleared and the controller is told its view is gone, because the
        // fragment, and so the controller, can outlive its view.
        closeView.setOnClickListener(null);
        readMorePresenter.onViewDestroyed();
    }
}
