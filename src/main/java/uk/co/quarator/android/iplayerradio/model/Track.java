/*
 * Holds one track as read from JSON, with snake_case keys such as pid and record_id mapped onto
 * fields through SerializedName. Code asks it whether it has an artist and title, whether it
 * matches another track by those two fields, and whether it is still playing according to its
 * three timing fields. The nested MusicBrainz object is the only source of the artist id.
 */
package uk.co.quarator.android.iplayerradio.model;

import com.google.gson.annotations.SerializedName;

public class Track {

    private String artist;
    private String title;
    @SerializedName( "pid" )
    private String id;
    @SerializedName( "record_id" )
    private String mRecordId;
    @SerializedName( "segment_event_pid" )
    private String segmentEventPid;

    @SerializedName( "brand_pid" )
    private String brandPid;
    @SerializedName( "episode_pid" )
    private String episodePid;

    private long start;
    private long end;
    private long seconds_ago;

    @SerializedName( "musicbrainz_artist" )
    private MusicBrainz musicBrainz;

    public Track() {};

    public Track( String artist, String trackTitle, String id ) {
        this.id = id;
        this.artist = artist;
        this.title = trackTitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getEpisodePid() {
        return episodePid;
    }

    public String getBrandPid() {
        return brandPid;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public String getSegmentEventPid() {
        return segmentEventPid;
    }

    /**
     * Matches on artist and title only, ignoring case and every id field. A null artist or title
     * on this track never matches, even when the other track has the same nulls.
     */
    public boolean roughlyEquals(Track another) {

        if (this == another) {
            return true;
        }

        if (another == null) {
            return false;
        }

        if (artist != null && artist.equalsIgnoreCase(another.getArtist()) && title != null && title.equalsIgnoreCase(another.getTitle())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasTrackInfo() {

        if (artist != null && title != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null when the JSON had no musicbrainz_artist object.
     */
    public String getArtistId() {
        if (musicBrainz != null) {
            return musicBrainz.id;
        }

        return null;
    }

    /**
     * True only when start and end are above zero, seconds_ago is not negative, and seconds_ago is
     * below end minus start. For example, start 1000, end 1180 and seconds_ago 60 give a duration
     * of 180, so the track is playing; seconds_ago 180 gives false.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (start > 0 && end > 0 && seconds_ago >= 0) {
            long duration = end - start;
            if (seconds_ago < duration) {
                isPlaying = true;
            }
        }

        return isPlaying;
    }

    private static class MusicBrainz {
        @SerializedName("id")
        public String id;
    }

}
