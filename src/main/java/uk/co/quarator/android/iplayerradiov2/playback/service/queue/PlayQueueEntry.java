/*
 * Describes one item in a play queue: the playable it refers to, its identifiers, whether it is
 * live, on-demand or a podcast, its two lines of list text and an optional expiry.
 * PlayQueueImpl.getCurrentItem returns the NULL entry when nothing is current, so callers get an
 * object to query instead of a null entry.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface PlayQueueEntry {
    
    /**
     * Placeholder entry. Every boolean query answers false, both headings are empty strings and
     * the expiry time is 0. The playable and every identifier are null, so code reading ids from
     * the current item must still handle null.
     */
    static PlayQueueEntry NULL = new PlayQueueEntry() {
        
        @Override
        public boolean isPodcast() {
            return false;
        }
        
        @Override
        public boolean isOnDemandOrPodcast() {
            return false;
        }
        
        @Override
        public boolean isOnDemand() {
            return false;
        }
        
        @Override
        public boolean isLive() {
            return false;
        }
        
        @Override
        public String getSubHeadingForEntryInList() {
            return "";
        }
        
        @Override
        public StationId getStationId() {
            return null;
        }
        
        @Override
        public String getPodcastId() {
            return null;
        }
        
        @Override
        public Playable getPlayable() {
            return null;
        }
        
        @Override
        public PlayableId getPlayableId() {
            return null;
        }
        
        @Override
        public String getHeadingForEntryInList() {
            return "";
        }
        
        @Override
        public long getExpiryTime() {
            return 0;
        }
        
        @Override
        public ProgrammeId getProgrammeId() {
            return null;
        }
        
        @Override
        public ProgrammeVersionId getProgrammeVersionId() {
            return null;
        }
        
        @Override
        public boolean expires() {
            return false;
        }
    };
    
    Playable getPlayable();
    
    PlayableId getPlayableId();
    
    StationId getStationId();
    
    ProgrammeVersionId getProgrammeVersionId();
    
    boolean isLive();
    
    /**
     * Podcast entries answer true here while answering false to isOnDemand, so this is the check
     * to use when either kind is acceptable.
     */
    boolean isOnDemandOrPodcast();
    
    boolean isOnDemand();
    
    boolean isPodcast();
    
    /**
     * Podcast entries return text handed to their constructor, and the JSON transformer saves it
     * with the entry.
     */
    String getHeadingForEntryInList();
    
    String getSubHeadingForEntryInList();
    
    String getPodcastId();
    
    /**
     * The JSON transformer writes an expiry only for on-demand entries that answer true here;
     * podcast and NULL entries answer false and report 0 as their time.
     */
    boolean expires();
    
    long getExpiryTime();
    
    ProgrammeId getProgrammeId();
}
