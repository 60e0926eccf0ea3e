/*
 * Describes one playable item, which is a live station, an on-demand programme version or a
 * podcast, fixed at creation by one of three factory methods. Each instance stores only the ids
 * for its kind and leaves the others null. It also holds a PlayableId built from the same id and a
 * PlayableType tag. Typed getters check that tag and throw IllegalStateException on a mismatch.
 * The static helpers compare a PlayableId's string with other ids, or rebuild a typed id from it
 * once the caller supplies the matching type.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

import static uk.co.quarator.android.iplayerradiov2.model.Playable.PlayableType.LIVE;
import static uk.co.quarator.android.iplayerradiov2.model.Playable.PlayableType.ON_DEMAND;
import static uk.co.quarator.android.iplayerradiov2.model.Playable.PlayableType.PODCAST;

public final class Playable {

    private ProgrammeId pid;
    private ProgrammeVersionId vpid;
    private StationId stationId;
    private String podcastId;
    private PlayableId playableId;
    /**
     * Set once by a constructor and never changed; every getter guard reads it.
     */
    private PlayableType type;

    public static Playable createOnDemandPlayable(ProgrammeId pid, ProgrammeVersionId vpid) {
        return new Playable(pid, vpid);
    }

    public static Playable createLivePlayable(StationId stationId) {
        return new Playable(stationId);
    }

    public static Playable createPodcastPlayable(String podcastId) {
        return new Playable(podcastId);
    }

    private Playable(ProgrammeId pid, ProgrammeVersionId vpid) {
        this.pid = pid;
        this.vpid = vpid;
        // The PlayableId comes from the programme id only; the version id is kept separately and
        // plays no part in matching.
        playableId = new PlayableId(pid);
        type = ON_DEMAND;
        stationId = null;
        podcastId = null;
    }

    private Playable(StationId stationId) {
        type = LIVE;
        this.stationId = stationId;
        playableId = new PlayableId(stationId);
        podcastId = null;
        pid = null;
        vpid = null;
    }

    private Playable(String podcastId) {
        this.podcastId = podcastId;
        this.type = PODCAST;
        playableId = new PlayableId(podcastId);
        pid = null;
        stationId = null;
        vpid = null;
    }

    public boolean isLive() {
        // type is never null for a constructed instance, since every constructor assigns it.
        return type.equals(PlayableType.LIVE);
    }

    public boolean isOnDemand() {
        return type.equals(PlayableType.ON_DEMAND);
    }

    public boolean isPodcast() {
        return type.equals(PlayableType.PODCAST);
    }

    public boolean isOnDemandOrPodcast() {
        return isPodcast() || isOnDemand();
    }

    public PlayableType getType() {
        return type;
    }

    public String getPodcastId() {
        // For example, calling this on a live playable throws rather than returning the null
        // podcast id.
        if (type != PODCAST) {
            throw new IllegalStateException("playable is not a podcast");
        }

        return podcastId;
    }

    public StationId getStationId() {
        if (type != LIVE) {
            throw new IllegalStateException("playable is not live");
        }

        return stationId;
    }

    public ProgrammeId getProgrammeId() {
        if (type != ON_DEMAND) {
            throw new IllegalStateException("playable is not on demand");
        }

        return pid;
    }

    public ProgrammeVersionId getProgrammeVersionId() {
        if (type != ON_DEMAND) {
            throw new IllegalStateException("playable is not on demand");
        }

        return vpid;
    }

    public PlayableId getPlayableId() {
        return playableId;
    }

    public boolean equals(final PlayableType type, final PlayableId programmeId) {
        // This does not override Object.equals. It is true only when the type matches, this
        // instance's PlayableId is not empty by its isEmpty(), and the two ids are equal.
        return (this.type == type) && !(playableId.isEmpty()) && playableId.equals(programmeId);
    }

    public static boolean matchProgramme(PlayableId playableId, Programme programme) {
        // Matching compares string values alone, so the PlayableId's kind is not checked here.
        return playableId.stringValue().equals(programme.getId().stringValue());
    }

    public static boolean matchStationId(PlayableId playableId, StationId stationId) {
        return playableId.stringValue().equals(stationId.stringValue());
    }

    public static boolean matchPodcastEpisode(PlayableId playableId, PodcastEpisode podcastEpisode) {
        return playableId.stringValue().equals(podcastEpisode.getId());
    }

    public static boolean matchPodcast(final PlayableId playableId, final String podcastId) {
        return playableId.stringValue().equals(podcastId);
    }

    /**
     * Rebuilds a typed id from the PlayableId's string; the caller's type must be LIVE, and
     * passing ON_DEMAND, for example, throws IllegalStateException.
     */
    public static StationId createStationId(PlayableId playableId, PlayableType type) {
        if (type != LIVE) {
            throw new IllegalStateException("type is not live");
        }
        return new StationId(playableId.stringValue());
    }

    public static ProgrammeId createProgrammeId(PlayableId playableId, PlayableType type) {
        if (type != ON_DEMAND) {
            throw new IllegalStateException("type is not on demand");
        }
        return new ProgrammeId(playableId.stringValue());
    }

    public static String createPodcastId(PlayableId playableId, PlayableType type) {
        if (type != PODCAST) {
            throw new IllegalStateException("type is not podcast");
        }
        return playableId.stringValue();
    }

    public enum PlayableType {LIVE, ON_DEMAND, PODCAST}

}
