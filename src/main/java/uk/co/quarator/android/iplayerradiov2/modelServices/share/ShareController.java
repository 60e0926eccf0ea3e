/*
 * Gathers the programme and station a share action needs, then posts a share message once they are
 * ready. Ids set before the view exists are loaded in onViewInflated, and ids set after it are
 * loaded at once. A loaded programme always starts a load of its own station. The two loaded flags
 * become true on success or failure and are never reset, so a share may send null data. A typical
 * path is setProgrammeId, then onViewInflated, loadProgramme, onProgrammeLoaded, loadStation and
 * onStationLoaded, after which a programme share is sent.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.share;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class ShareController extends BaseViewController<EventTarget> {

    private static final String TAG = ShareController.class.getCanonicalName();
    private ProgrammeId pid;
    private Programme programme;
    private Track track;
    private Station station;
    private StationId stationId;
    private StationsServices stationsServices;
    private ProgrammeServices programmeServices;
    private final TaskQueue taskQueue;
    private final MessageHandler messageHandler;
    /**
     * True once a programme attempt has ended or setProgramme was called, even if the programme is
     * still null after an error.
     */
    private boolean programmeLoaded;
    /**
     * Set by either station path; if both setStationId and a programme load run, the later result
     * overwrites station.
     */
    private boolean stationLoaded;

    public ShareController(Dependencies dependencies, MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        this.programmeServices = dependencies.getModelServices().getProgrammeServices();
        this.stationsServices = dependencies.getModelServices().getStationsServices();
        this.taskQueue = dependencies.getConfigProvider();
    }

    public void setProgrammeId(ProgrammeId pid) {
        this.pid = pid;
        // Without a view the id is only stored, and onViewInflated starts the load later.
        if (hasView()) {
            loadProgramme();
        }
    }

    public void setStationId(StationId stationId) {
        this.stationId = stationId;
        if (hasView()) {
            loadStation(stationId);
        }
    }

    private void loadProgramme() {
        programmeServices.createProgrammeTask(pid, taskQueue)
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {
                    @Override
                    public void whenFinished(Programme result) {
                        onProgrammeLoaded(result);
                    }
                }).onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        // A failure still counts as loaded, so sharing isn't blocked forever;
                        // programme keeps its earlier value, possibly null.
                        programmeLoaded = true;
                    }
                }).doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // hasView is passed as the task's condition, tying the task to the view
                        // being present.
                        return hasView();
                    }
                }).start();
    }

    private void onProgrammeLoaded(Programme programme) {
        programmeLoaded = true;
        this.programme = programme;
        // The programme's own station id is used here, not the stationId field, so the station
        // follows the loaded programme.
        loadStation(programme.getStationId());
    }

    private void loadStation(StationId stationId) {
        stationsServices.createStationTask(stationId, taskQueue)
                .whenFinished(new ServiceTask.WhenFinished<Station>() {
                    @Override
                    public void whenFinished(Station result) {
                        onStationLoaded(result);
                    }
                }).onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        // As with programmes, a failed station load still sets the flag, and
                        // station keeps its earlier value.
                        stationLoaded = true;
                    }
                }).doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                }).start();
    }

    private void onStationLoaded(Station station) {
        stationLoaded = true;
        this.station = station;
    }

    @Override
    public void onViewInflated(EventTarget view) {
        super.onViewInflated(view);
        // Both loads may run when both ids were set before inflation, so the station can be
        // fetched twice.
        if (stationId != null) {
            loadStation(stationId);
        }
        if (pid != null) {
            loadProgramme();
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public void setProgramme(Programme programme) {
        // Marks the programme ready without loading its station, so a programme share also needs a
        // station from setStationId.
        programmeLoaded = true;
        this.programme = programme;
    }

    public void onShareProgrammeRequested() {
        // Requests made before both loads finish are ignored, with no retry or queueing.
        if (programmeLoaded && stationLoaded) {
            messageHandler.handle(new ProgrammeStationMessage(programme, station));
        }
    }

    public void onShareTrackRequested() {
        // Needs only the station; track is whatever setTrack last stored, and stays null if it was
        // never called.
        if (stationLoaded) {
            messageHandler.handle(new TrackStationMessage(track, station));
        }
    }
}
