/*
 * Answers automatic-stop queries from a stored absolute stop time: whether one is stored, and that
 * time minus the current wall clock.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.application.SeekPositionHolder;

public class AutoStopServiceImpl implements AutoStopService
{
    private SeekPositionHolder autoStopTimeStore;

    public AutoStopServiceImpl(SeekPositionHolder autoStopTimeStore)
    {
        this.autoStopTimeStore = autoStopTimeStore;
    }

    @Override
    public long getAutoStopTimeRemaining()
    {
        long currentTime = System.currentTimeMillis();
        // Goes negative once the stop time has passed; e.g. stored 1,060,000 at now 1,000,000
        // gives 60,000 ms.
        return autoStopTimeStore.getSeekPosition() - currentTime;
    }

    @Override
    public boolean willAutoStop()
    {
        return autoStopTimeStore.hasSeekPosition();
    }

}
