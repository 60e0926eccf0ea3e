/*
 * Combines a station picker and a daypicker ScheduleController into the station schedule screen.
 * Station changes from the picker are passed to the schedule controller as a station id and
 * reported upward through the parent MessageHandler. When the picker fails to load, the view shows
 * its error state, whose retry hides the error and reloads the stations. Clicking a broadcast cell
 * opens station info for a live broadcast and programme details otherwise. View destruction and
 * saved state are passed through to both child controllers, with state bundled in
 * ScheduleControllerState.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.v;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationInfoMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StatusTextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ValueMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.BroadcastCellPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ImageSource;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.BroadcastThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.ScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.ScheduleObserver;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public final class StationScheduleController extends BaseViewController {

    private static final String	TAG	= "a";

    private StationPickerController stationPicker;

    private ScheduleController scheduleController;

    private MessageHandler messenger;

    // Whether a station has already been selected since the view was bound
    boolean stationSelected = false;

    /**
     * Last station reported by the picker; read when a live broadcast's stats are clicked and to
     * suppress repeat messages.
     */
    private Station station;

    public StationScheduleController(Dependencies dependencies, MessageHandler parentMessenger, String scheduleDay,
                                     BroadcastCellPresenter.BroadcastTimeLabels broadcastTimeLabels, StatsReporter statsReporter) {
        this.messenger = parentMessenger;

        BroadcastCellPresenter presenter = new BroadcastCellPresenter(dependencies,
                new BroadcastThumbnailLoader(dependencies), new TopLevelBinder.StatsActionListener<Broadcast>() {

            @Override
            public void onStatsClicked(Broadcast broadcast) {
                // A live broadcast opens info on the currently selected station rather than on the
                // broadcast; any other opens the programme for its episode pid.
                if (broadcast.isLive()) {
                    sendMessage(new StationInfoMessage(station));
                } else {
                    sendMessage(new ProgrammeIdMsg(new ProgrammeId(broadcast.getEpisodePid())));
                }
            }
        }, new ImageSource<Broadcast>() {
            @Override
            public ControllerStateKey imageFor(Broadcast item) {
                // The key combines the class of this anonymous ImageSource with the broadcast pid,
                // so each broadcast gets its own key.
                return new ControllerStateKey(this.getClass(), item.getPid());
            }
        }, scheduleDay, broadcastTimeLabels, statsReporter);
        scheduleController = new ScheduleController(dependencies, parentMessenger, presenter);
        stationPicker = new StationPickerController(dependencies);
    }

    public void bindView(final ScheduleView scheduleView) {
        super.onViewInflated(scheduleView);
        // Reset on every bind so the first station reported after a rebind counts as the initial
        // one.
        stationSelected = false;
        scheduleController.setListener(new ScheduleObserver() {
        });
        scheduleController.bindView(scheduleView.getStationScheduleView());
        // Both listeners are set before stationPicker.bindView, because with a list already held
        // that call reports the selected station immediately.
        stationPicker.setFailedListener(new StationPickerController.OnFailedListener() {
            @Override
            public void onFailed() {
                if (hasView()) {
                    ((ScheduleView) getView()).showError();
                }
            }
        });
        stationPicker.setStationChangedListener(new StationPickerController.OnStationChangedListener() {

            @Override
            public void onStationChanged(Station selectedStation) {
                // Trace: after bind the picker reports A, so only ValueMessage(A) is sent; the
                // user then picks B, sending StatusTextMessage(B) then ValueMessage(B); a repeat
                // report of B sends nothing. The schedule receives the id in every case.
                if (!stationSelected || station == null || !station.getId().equals(selectedStation.getId())) {
                    if (stationSelected) {
                        sendMessage(new StatusTextMessage(selectedStation.getId().stringValue()));
                    } else {
                        stationSelected = true;
                    }
                    sendMessage(new ValueMessage(selectedStation.getId().stringValue()));
                }
                scheduleController.setStationId(selectedStation.getId().stringValue());
                station = selectedStation;
            }
        });
        // Binding the picker either loads stations or shows the ones it holds, and both paths can
        // invoke the listeners set above.
        stationPicker.bindView(scheduleView.getScheduleStationPickerView());
        // Must follow super.onViewInflated, because setupRetry casts getView.
        setupRetry();
    }

    private void setupRetry() {
        ((ScheduleView) getView()).setupRetryClickListener(new FailedToLoadView.RetryListener() {
            @Override
            public void onRetry() {
                if (hasView()) {
                    ((ScheduleView) getView()).hideError();
                }

                // The reload reports success or failure through the listeners set in bindView.
                stationPicker.reloadStations();
            }
        });

        FailedToLoadController failedToLoadController = new FailedToLoadController(messenger);
        failedToLoadController.bindView(((ScheduleView) getView()).getFailedToLoadView());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Each child is bound to its own part of the schedule view, so each is told separately.
        scheduleController.onViewDestroyed();
        stationPicker.onViewDestroyed();
    }

    private void sendMessage(BaseMessage message) {
        messenger.handle(message);
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((ScheduleView) view);
    }

    public void playPlayable(PlayableId playable) {
        scheduleController.onPlayableUpdated(playable);
    }

    @Override
    public Object getState() {
        return new ScheduleControllerState(this);
    }

    @Override
    public void restoreState(Object savedState) {
        // A null state is ignored; stationSelected is not saved and is reset by the next bindView.
        if (savedState != null) {
            ScheduleControllerState scheduleControllerState = (ScheduleControllerState) savedState;
            this.station = scheduleControllerState.station;
            scheduleController.restoreState(scheduleControllerState.scheduleState);
            stationPicker.restoreState(scheduleControllerState.stationPickerState);
        }
    }

    private static class ScheduleControllerState {

        Station station;

        Object scheduleState;

        Object stationPickerState;

        public ScheduleControllerState(StationScheduleController stationScheduleController) {
            super();
            station = stationScheduleController.station;
            // Child states come from each child's getState at the moment this object is created.
            scheduleState = stationScheduleController.scheduleController.getState();
            stationPickerState = stationScheduleController.stationPicker.getState();
        }
    }
}
