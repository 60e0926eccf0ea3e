package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

/**
 * Describes functionality offered by an object for handling operations having to do with downloading programmes having an id.
 */
public interface DownloadQueue extends Pausable, DownloadController {

    /**
     * Takes a raw id string together with a tlec string instead of typed ids.
     */
    public void queueById(String id, String tlec);

    public abstract void queueProgramme(ProgrammeId programmeId);

    public abstract void queueTlec(TlecId tlecId);

    public abstract void cancelProgramme(ProgrammeId programmeId);

    public abstract void cancelTlec(TlecId tlecId);

    /**
     * Gives access to the registry so clients can be notified when the queue changes.
     */
    public abstract ListenerRegistry getListenerRegistry();

    public void addListener(AuthStateNotifier.AuthStateListener listener);

    public void removeListener(AuthStateNotifier.AuthStateListener listener);

}
