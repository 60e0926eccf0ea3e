/*
 * Reports whether an automatic stop is scheduled and how long remains; NULL never auto-stops and
 * reports zero remaining.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

public interface AutoStopService
{
    AutoStopService NULL = new AutoStopService()
    {
        @Override
        public boolean willAutoStop()
        {
            return false;
        }

        @Override
        public long getAutoStopTimeRemaining()
        {
            return 0;
        }
    };

    long getAutoStopTimeRemaining();
    boolean willAutoStop();

}
