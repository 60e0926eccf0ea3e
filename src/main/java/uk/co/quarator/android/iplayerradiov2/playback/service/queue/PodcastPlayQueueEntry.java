/*
 * Play queue entry for a podcast, built from a podcast id and its two lines of list text.
 * Identifier getters delegate to a playable created once from the id. The kind queries are fixed:
 * podcast and on-demand-or-podcast are true, live and on-demand are false, and the entry never
 * expires.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class PodcastPlayQueueEntry implements PlayQueueEntry {
    
    private final Playable playable;
    /**
     * Package-private so the JSON transformer can save both headings; restoring passes them back
     * through the constructor.
     */
    final String headingForEntryInList;
    final String subheadingForEntryInList;
    
    public PodcastPlayQueueEntry(final String podcastId, final String headingForEntryInList, final String subheadingForEntryInList) {
        // Built from the id alone, so the headings are not derived from the playable and must be
        // supplied.
        playable = Playable.createPodcastPlayable(podcastId);
        this.headingForEntryInList = headingForEntryInList;
        this.subheadingForEntryInList = subheadingForEntryInList;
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
    public String getPodcastId() {
        // Goes through getPlayable, which returns the same object as the playable field.
        return getPlayable().getPodcastId();
    }
    
    @Override
    public StationId getStationId() {
        return playable.getStationId();
    }
    
    @Override
    public String getHeadingForEntryInList() {
        return headingForEntryInList;
    }
    
    @Override
    public String getSubHeadingForEntryInList() {
        return subheadingForEntryInList;
    }
    
    @Override
    public boolean isPodcast() {
        return true;
    }
    
    @Override
    public boolean isLive() {
        return false;
    }
    
    @Override
    public boolean isOnDemandOrPodcast() {
        return true;
    }
    
    @Override
    public boolean isOnDemand() {
        return false;
    }
    
    @Override
    public boolean expires() {
        return false;
    }
    
    @Override
    public long getExpiryTime() {
        // Carries no meaning, since expires is always false for podcasts.
        return 0;
    }
    
}
