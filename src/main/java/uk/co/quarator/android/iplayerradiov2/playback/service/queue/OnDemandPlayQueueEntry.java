/*
 * Queue entry for an on-demand Programme. The constructor builds a Playable from the programme's
 * id and play version. The id, podcast, live and station getters delegate to that Playable, while
 * expiry and list headings read the programme itself. isOnDemand and isOnDemandOrPodcast are fixed
 * at true. isSingleTlec is false until setIsSingleTlec is called and chooses which programme texts
 * the list shows.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class OnDemandPlayQueueEntry implements PlayQueueEntry {

    private Programme programme;
    private final Playable playable;

    public OnDemandPlayQueueEntry(Programme programme) {
        this.programme = programme;
        // A null programme throws NullPointerException here. Only the programme's id and play
        // version reach the Playable.
        this.playable = Playable.createOnDemandPlayable(programme.getId(), programme.getPlayVersionId());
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
        return playable.isPodcast();
    }

    @Override
    public String getPodcastId() {
        return playable.getPodcastId();
    }

    @Override
    public boolean isLive() {
        return playable.isLive();
    }

    @Override
    public boolean isOnDemand() {
        return true;
    }

    @Override
    public boolean isOnDemandOrPodcast() {
        return true;
    }

    @Override
    public StationId getStationId() {
        return playable.getStationId();
    }

    @Override
    public long getExpiryTime() {
        // Example: a programme with an expiry date and willNeverExpire() false returns that date's
        // getTime(). Otherwise the result is 0, and the date is never read when it may be null.
        return expires() ? programme.getExpiryDate().getTime() : 0;
    }

    @Override
    public boolean expires() {
        return !programme.willNeverExpire() && programme.getExpiryDate() != null;
    }

    /**
     * Starts as false. Only setIsSingleTlec changes it.
     */
    private boolean isSingleTlec;

    @Override
    public String getHeadingForEntryInList() {
        return isSingleTlec ? programme.getDisplaySubtitle() : programme.getDisplayTitle();
    }

    @Override
    public String getSubHeadingForEntryInList() {
        return isSingleTlec ? programme.getShortSynopsis() : programme.getDisplaySubtitle();
    }

    public Programme getProgramme() {
        return programme;
    }

    /**
     * When set, list headings show the subtitle and short synopsis instead of the title and subtitle.
     */
    public void setIsSingleTlec(final boolean isSingleTlec) {
        this.isSingleTlec = isSingleTlec;
    }
}
