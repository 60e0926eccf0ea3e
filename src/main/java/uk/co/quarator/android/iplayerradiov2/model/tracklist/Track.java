/*
 * A mutable track record with two sets of timing fields. For one, offset and duration are turned
 * into clock times by updateStartAndEndTimeFromBroadcastStart; for the other, start, end and time
 * playing are set directly. The has methods let callers test for values before using them, and the
 * nested Contributor compares by value.
 */
package uk.co.quarator.android.iplayerradiov2.model.tracklist;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One music track: from a programme's track list (TrackUtil, with its offset into the broadcast
 * and duration in seconds) or from a station's now-playing feed (NowPlayingUtil, with start, end,
 * duration and time playing in milliseconds).
 */
public final class Track {

	private static final long MILLIS_PER_SECOND = 1000;

	/**
	 * These are package-private, so code in this package can set them directly without the
	 * setters.
	 */
	String recordId;
	String artistDisplayTitle;
	String trackDisplayTitle;
	String releaseDisplayTitle;
	String recordLabel;
	String trackNumber;
	String musicBrainzGid;
	/**
	 * Starts as an empty list, so grouping contributors works before any set. After
	 * setContributors(null), getContributorsStringGroupedByRole throws NullPointerException.
	 */
	List<Contributor> contributors = new ArrayList<Contributor>();

	private String releaseTitle;
	private String trackSegmentEventPid;
	private String episodePid;
	private long offset;
	private long duration;
	private long startTime;
	private long endTime;
	private int minTime;
	private int timePlaying;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public boolean hasRecordId() {
		return recordId != null && !recordId.isEmpty();
	}

	public String getArtistDisplayTitle() {
		return artistDisplayTitle;
	}

	public void setArtistDisplayTitle(String artistDisplayTitle) {
		this.artistDisplayTitle = artistDisplayTitle;
	}

	public String getTrackDisplayTitle() {
		return trackDisplayTitle;
	}

	public void setTrackDisplayTitle(String trackDisplayTitle) {
		this.trackDisplayTitle = trackDisplayTitle;
	}

	/**
	 * Whether both the artist and the title are known.
	 */
	public boolean hasTrackInfo() {
		return artistDisplayTitle != null && trackDisplayTitle != null;
	}

	/**
	 * The release title and record label, as one line.
	 */
	public String getRecordReleaseDetails() {
		return releaseDisplayTitle;
	}

	public boolean hasRecordReleaseDetails() {
		return releaseDisplayTitle != null && !releaseDisplayTitle.isEmpty();
	}

	public void setReleaseDisplayTitle(String releaseDisplayTitle) {
		this.releaseDisplayTitle = releaseDisplayTitle;
	}

	public void setRecordLabel(String recordLabel) {
		this.recordLabel = recordLabel;
	}

	public void setReleaseTitle(String releaseTitle) {
		this.releaseTitle = releaseTitle;
	}

	public void setTrackNumber(String trackNumber) {
		this.trackNumber = trackNumber;
	}

	public void setMusicBrainzGid(String musicBrainzGid) {
		this.musicBrainzGid = musicBrainzGid;
	}

	public List<Contributor> getContributors() {
		return contributors;
	}

	public void setContributors(List<Contributor> contributors) {
		this.contributors = contributors;
	}

	public boolean hasContributors() {
		return contributors != null && !contributors.isEmpty();
	}

	/**
	 * One line a role, in the order the roles first appear, for example
	 * "Orchestra: LSO\nConductor: A, B".
	 */
	public String getContributorsStringGroupedByRole() {
		// A LinkedHashMap keeps the roles in the order they first appear. A null role is kept as a
		// key and printed as "null".
		Map<String, StringBuilder> namesByRole = new LinkedHashMap<String, StringBuilder>();
		for (Contributor contributor : contributors) {
			StringBuilder names = namesByRole.get(contributor.getRole());
			if (names == null) {
				// A first contributor of a role with a null name throws NullPointerException here,
				// from the StringBuilder constructor; later null names are appended as "null".
				namesByRole.put(contributor.getRole(), new StringBuilder(contributor.getName()));
			} else {
				names.append(", ").append(contributor.getName());
			}
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, StringBuilder> role : namesByRole.entrySet()) {
			// A newline goes only between lines, so an empty contributor list gives the empty
			// string.
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(role.getKey()).append(": ").append(role.getValue());
		}
		return text.toString();
	}

	public String getTrackSegmentEventPid() {
		return trackSegmentEventPid;
	}

	public void setTrackSegmentEventPid(String trackSegmentEventPid) {
		this.trackSegmentEventPid = trackSegmentEventPid;
	}

	public String getEpisodePid() {
		return episodePid;
	}

	public void setEpisodePid(String episodePid) {
		this.episodePid = episodePid;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean hasOnAirTimeInfo() {
		// 0 is the default, so any positive start means times were set.
		return startTime > 0;
	}

	/**
	 * Places a track-list track on the clock: it starts its offset after the broadcast start and
	 * ends its duration later.
	 */
	public void updateStartAndEndTimeFromBroadcastStart(Date broadcastStart) {
		// Offset and duration count seconds. With offset 90 and duration 240, start is the
		// broadcast start plus 90000 ms and end is 240000 ms after that.
		startTime = broadcastStart.getTime() + offset * MILLIS_PER_SECOND;
		// End is derived from the start just computed, so this line must follow the one above.
		endTime = startTime + duration * MILLIS_PER_SECOND;
	}

	/**
	 * The shortest wait, in milliseconds, before the now-playing feed is asked again.
	 */
	public int getMinTime() {
		return minTime;
	}

	public void setMinTime(int minTime) {
		this.minTime = minTime;
	}

	public void setTimePlaying(int timePlaying) {
		this.timePlaying = timePlaying;
	}

	/**
	 * A now-playing track is still playing while it has played for less than its duration.
	 */
	public boolean isPlaying() {
		// With duration 200, a timePlaying of 199 counts as playing and 200 does not. An unset
		// start or end time always gives false.
		return startTime > 0 && endTime > 0 && timePlaying >= 0 && timePlaying < duration;
	}

	/**
	 * A contributor to the track and the role they had, such as "Performer" or "Composer".
	 */
	public static final class Contributor {

		String role;
		String name;

		public Contributor(String role, String name) {
			this.role = role;
			this.name = name;
		}

		public String getRole() {
			return role;
		}

		public String getName() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Contributor)) {
				return false;
			}
			Contributor other = (Contributor) o;
			// Both role and name must match, each through the null-safe equal helper.
			return equal(role, other.role) && equal(name, other.name);
		}

		@Override
		public int hashCode() {
			// Uses the same two fields as equals, with null counting as 0, so equal contributors
			// always hash alike.
			return (role == null ? 0 : role.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
		}

		private static boolean equal(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
