/*
 * Combines playback commands and state queries with auto-stop scheduling, relative and absolute
 * seeking, queue navigation and listener registration. NULL is a do-nothing implementation:
 * commands are ignored, and queries return null, false, zero or PlayQueueType.UNKNOWN. Callers
 * holding NULL must still null-check getManager, getPlaybackState, getCurrentPlayingItem, getQueue
 * and both getProgress overloads. AutoStopListener is told when an auto-stop time is set or
 * cancelled and when auto-stop fires.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlaybackManager;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public interface PlaybackService extends PlaybackController, PlaybackStateService {
    void setAutoStopAt(final long mSecs);
    void addAutoStopListener(AutoStopListener listener);
    void removeAutoStopListener(AutoStopListener listener);
    void cancelAutoStop();
    void seekForwardFromCurrentPosition(int secs);
    void seekBackFromCurrentPosition(int secs);
    PlaybackManager getManager();
    void moveToPreviousItemInQueue();
    void moveToNextItemInQueue();

    void addPlaybackListener(PlaybackListener l);
    void removePlaybackListener(PlaybackListener l);
    void seekTo(long secs);

    /**
     * Registration methods here keep nothing, so a listener added to NULL never receives any
     * callback.
     */
    PlaybackService NULL = new PlaybackService() {

        @Override public void setAutoStopAt(long mSecs) {

        }

        @Override public void addAutoStopListener(AutoStopListener listener) {

        }

        @Override public void removeAutoStopListener(AutoStopListener listener) {

        }

        @Override public void cancelAutoStop() {

        }

        @Override public void seekForwardFromCurrentPosition(int secs) {

        }

        @Override public void seekBackFromCurrentPosition(int secs) {

        }

        // Returns null rather than a do-nothing manager, so callers must check the result before
        // using it.
        @Override public PlaybackManager getManager() {
            return null;
        }

        @Override public void moveToPreviousItemInQueue() {

        }

        @Override public void moveToNextItemInQueue() {

        }

        @Override public void addPlaybackListener(PlaybackListener l) {

        }

        @Override public void removePlaybackListener(PlaybackListener l) {

        }

        @Override public void seekTo(long secs) {

        }

        @Override public PlaybackState getPlaybackState() {
            return null;
        }

        @Override public boolean isPlaying() {
            return false;
        }

        @Override public Playable getCurrentPlayingItem() {
            return null;
        }

        // Unlike PlaybackStateService.NULL, which returns PlayQueue.NULL, this returns null for
        // the queue.
        @Override public PlayQueue getQueue() {
            return null;
        }

        // Returns UNKNOWN rather than null, so a switch on the queue type cannot throw a
        // NullPointerException here.
        @Override public PlayQueueType getQueueType() {
            return PlayQueueType.UNKNOWN;
        }

        @Override public int getMusicStreamVolume() {
            return 0;
        }

        @Override public int getMaxMusicStreamVolume() {
            return 0;
        }

        @Override public Progress getProgress(final String uuid) {
            return null;
        }

        @Override public Progress getProgress(final ProgrammeId programmeId) {
            return null;
        }

        // Always returns 0, which callers cannot tell apart from a stored position of zero.
        @Override public int getLastStoredPosition(final PlayableId playableId) {
            return 0;
        }

        @Override public void playVideoRemotely(final ProgrammeId programmeId, final ProgrammeVersionId progvId) {

        }


        @Override public void playLiveStationAlarm(StationId stationId) {

        }

        @Override public void playLiveStation(StationId stationId) {

        }

        @Override public void playOnDemand(final TlecId queueId, final ProgrammeId startHere, final ProgrammeVersionId channelId, final boolean keepThumb) {

        }

        @Override public void playPodcast(String podcastUrl) {

        }

        @Override public void playCurrentQueue() {

        }

        @Override public void stopAndClearNotification() {

        }

        @Override public void setMusicStreamVolume(int volume) {

        }

        @Override public void setMediaPlayerVolume(float volume) {

        }
    };

    /**
     * Registered through addAutoStopListener and removed through removeAutoStopListener.
     */
    interface AutoStopListener {
        void onAutoStopSet(long autoStopAtTime);
        void onAutoStopCancelled();
        void onAutoStop(boolean isPlaying);
    }
}
