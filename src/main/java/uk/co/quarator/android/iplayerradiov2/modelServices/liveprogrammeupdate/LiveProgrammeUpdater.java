/*
 * Declares how listeners attach to one station's live-programme changes and how they detach again.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface LiveProgrammeUpdater {

    public abstract void registerListener(
                                            OnLiveProgrammeChangedListener listener,
                                            StationId stationId);

    /**
     * Takes no station, so the listener is removed from every station it was registered with.
     */
    public abstract void unregisterListener(OnLiveProgrammeChangedListener listenerToRemove);

}
