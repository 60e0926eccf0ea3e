/*
 * Queue entry for a live station. The Playable is built from the station id, and the playable, id,
 * programme and version getters delegate to it. The type flags, list headings and expiry are fixed
 * constants: a live entry never counts as on demand or podcast, shows empty headings and never
 * expires.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class LivePlayQueueEntry implements PlayQueueEntry {

    private final Playable playable;
    /**
     * This field is kept alongside the Playable. getStationId returns it directly rather than
     * asking the Playable.
     */
    private StationId stationId;

    public LivePlayQueueEntry(final StationId stationId) {
        this.playable = Playable.createLivePlayable(stationId);
        this.stationId = stationId;
    }

    @Override
    public Playable getPlayable() {
        return playable;
    }

    @Override
    public PlayableId getPlayableId() {
        return playable.getPlayableId();
    }

    @Override
    public ProgrammeId getProgrammeId() {
        return playable.getProgrammeId();
    }

    @Override
    public ProgrammeVersionId getProgrammeVersionId() {
        return playable.getProgrammeVersionId();
    }

    @Override
    public boolean isPodcast() {
        return false;
    }

    @Override
    public String getPodcastId() {
        // Live entries have no podcast id, so callers must check isPodcast() before using this
        // value.
        return null;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isOnDemand() {
        return false;
    }

    @Override
    public boolean isOnDemandOrPodcast() {
        return false;
    }

    @Override
    public String getHeadingForEntryInList() {
        return "";
    }

    @Override
    public String getSubHeadingForEntryInList() {
        return "";
    }

    @Override
    public long getExpiryTime() {
        // Returns 0 because expires() is false. Callers should check expires() before reading
        // this.
        return 0;
    }

    @Override
    public boolean expires() {
        return false;
    }

    @Override
    public StationId getStationId() {
        return stationId;
    }
}
