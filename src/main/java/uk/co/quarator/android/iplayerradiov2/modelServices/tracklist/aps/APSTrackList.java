/*
 * Gson model of a track list response. The JSON array segment_events maps to tracks, and each
 * APSTrack holds a Segment with its contributors. The getters on APSTrack turn a missing segment
 * or a null field into a neutral value (an empty string, zero or an empty list), so callers can
 * read them without null checks. Only a segment whose type equals "music" counts as a music track.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class APSTrackList {

    private static final String TYPE_MUSIC = "music";

    @SuppressWarnings("UnusedDeclaration")
    public final class APSTrack {

        public String pid;

        public String title;

        public String medium_synopsis;

        public String long_synopsis;

        public String short_synopsis;

        public boolean is_chapter;
        public boolean has_snippet;

        public int position;
        public int version_offset;

        public Segment segment;

        public String getPid() {
            return pid != null ? pid : "";
        }

        /**
         * Returns version_offset widened to long; no unit conversion is done here.
         */
        public long getTimeFromStartOfBroadcast() {
            return version_offset;
        }

        public long getSegmentDuration() {
            return hasSegment() ? segment.duration : 0;
        }

        public String getSegmentRecordId() {
            return hasSegment() && segment.record_id != null ? segment.record_id : "";
        }

        public String getSegmentTitle() {
            return hasSegment() && segment.title != null ? segment.title : "";
        }

        public String getSegmentReleaseTitle() {
            return hasSegment() && segment.release_title != null ? segment.release_title : "";
        }

        public String getSegmentRecordLabel() {
            return hasSegment() && segment.record_label != null ? segment.record_label : "";
        }

        public String getSegmentTrackNumber() {
            return hasSegment() && segment.track_number != null ? segment.track_number : "";
        }

        public List<Segment.Contribution> getSegmentContributions() {
            // A missing segment and a segment with null contributions both give a new empty
            // ArrayList. When the list is present the segment's own list is returned, so changes
            // made to it affect the segment.
            final List<Segment.Contribution> contributions = hasSegment() ? segment.contributions : null;
            return contributions != null ? contributions : new ArrayList<Segment.Contribution>();
        }

        public String getMusicBrainzGidOfFirstContributor() {
            // Only index 0 is read. With no contributor the result is an empty string, but a first
            // contributor whose musicbrainz_gid is null gives null.
            return hasAtLeastOneContributor() ? segment.contributions.get(0).musicbrainz_gid : "";
        }

        public boolean isOfTypeMusic() {
            // The comparison is case-sensitive and null-safe, so a null type or "Music" gives
            // false.
            return hasSegment() && TYPE_MUSIC.equals(segment.type);
        }

        private boolean hasSegment() {
            return segment != null;
        }

        public boolean hasAtLeastOneContributor() {
            return segment != null && segment.contributions != null && !segment.contributions.isEmpty();
        }

        public final class Segment {
            public String pid;

            public String record_id;

            public String type;

            public String title;

            public String record_label;

            public String track_title;

            public String track_number;

            public String artist;

            public String medium_synopsis;

            public String long_synopsis;

            public String short_synopsis;

            public String publisher;

            public String release_title;

            public int duration;

            public PrimaryContributor primary_contributor;

            public List<Contribution> contributions;

            public final class PrimaryContributor {
                public String pid;

                public String name;

                public String musicbrainz_gid;
            }

            public final class Contribution {
                public String pid;

                public String name;

                public String role;

                public String musicbrainz_gid;
            }
        }
    }

    /**
     * Maps the JSON key segment_events onto this field. If the key is absent, tracks stays null,
     * and APSTrackListFeed.getModel rejects that.
     */
    @SerializedName("segment_events")
    public List<APSTrack> tracks;


}
