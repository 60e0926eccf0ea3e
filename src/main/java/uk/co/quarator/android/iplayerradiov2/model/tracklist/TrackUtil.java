/*
 * Converts APS track entries into Track objects and compares Tracks. getTrackFromAPSTrack copies
 * the segment fields and builds a release line from the release title and label. It then rebuilds
 * the artist and track display titles from contributor roles, leaving in the Track only the
 * contributors not used in those titles. isSameTrack matches by record id when both tracks have
 * one, else by display title.
 */
package uk.co.quarator.android.iplayerradiov2.model.tracklist;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps.APSTrackList;

public final class TrackUtil {

	/**
	 * The track title set here is overwritten by populateDisplayTitlesAndContributors, which
	 * appends any featured artists.
	 */
	public static Track getTrackFromAPSTrack(APSTrackList.APSTrack apsTrack) {
		Track track = new Track();
		track.setRecordId(apsTrack.getSegmentRecordId());
		track.setTrackSegmentEventPid(apsTrack.getPid());
		track.setTrackDisplayTitle(apsTrack.getSegmentTitle());
		track.setReleaseDisplayTitle(buildReleaseDisplayTitle(apsTrack));
		track.setRecordLabel(apsTrack.getSegmentRecordLabel());
		track.setReleaseTitle(apsTrack.getSegmentReleaseTitle());
		track.setTrackNumber(apsTrack.getSegmentTrackNumber());
		track.setMusicBrainzGid(apsTrack.getMusicBrainzGidOfFirstContributor());
    track.setOffset(apsTrack.getTimeFromStartOfBroadcast());
    track.setDuration(apsTrack.getSegmentDuration());
		populateDisplayTitlesAndContributors(apsTrack, track);
		return track;
	}

	/**
	 * Example, non-classical: segment title T with Performers A and B, Featured Artist C, VS
	 * Artist D and Producer E gives artist A & B vs D, title T (feat. C) and contributors [E].
	 * With Composer X and Performer Y the track is classical, so the artist is X and Y stays in
	 * contributors.
	 */
	private static void populateDisplayTitlesAndContributors(APSTrackList.APSTrack apsTrack, Track track) {
		List<Track.Contributor> contributors = getContributors(apsTrack);
		List<Track.Contributor> processedContributors = new ArrayList<Track.Contributor>();
		StringBuilder artistDisplayText = new StringBuilder();
		StringBuilder trackDisplayText = new StringBuilder();
		List<Track.Contributor> mainDisplayContributors = new ArrayList<Track.Contributor>();
		trackDisplayText.append(apsTrack.getSegmentTitle());

		// A composer among the contributors marks the track as classical
		boolean isClassical = false;
		for (Track.Contributor contributor : contributors) {
			if(contributor.getRole().equals("Composer")) {
				isClassical = true;
				break;
			}
		}

		// Composers always lead the artist line; performers join it only when no composer is
		// present.
		for (int i = 0; i < contributors.size(); i++) {
			Track.Contributor contributor = contributors.get(i);
			if(contributor.getRole().equals("Composer")) {
				mainDisplayContributors.add(contributor);
				processedContributors.add(contributor);
			} else if(contributor.getRole().equals("Performer") && !isClassical) {
				mainDisplayContributors.add(contributor);
				processedContributors.add(contributor);
			}
		}

		// Names are joined with & between entries, with none after the last.
		for(int i = 0; i < mainDisplayContributors.size(); i++) {
			artistDisplayText.append(mainDisplayContributors.get(i).getName());
			if(i < mainDisplayContributors.size() - 1) {
				artistDisplayText.append(" & ");
			}
		}

		// Featured and VS artists are only pulled out for non-classical tracks; for classical ones
		// they stay among the leftover contributors.
		if(!isClassical) {
			List<Track.Contributor> featuredContributors = new ArrayList<Track.Contributor>();
			List<Track.Contributor> vsContributors = new ArrayList<Track.Contributor>();

			for (int i = 0; i < contributors.size(); i++) {
				Track.Contributor contributor = contributors.get(i);
				if(contributor.getRole().equals("Featured Artist")) {
					featuredContributors.add(contributor);
					processedContributors.add(contributor);
				} else if(contributor.getRole().equals("VS Artist")) {
					vsContributors.add(contributor);
					processedContributors.add(contributor);
				}
			}

			if(featuredContributors.size() > 0) {
				trackDisplayText.append(" (feat. ");
				for(int i = 0; i < featuredContributors.size(); i++) {
					trackDisplayText.append(featuredContributors.get(i).getName());
					if(i < featuredContributors.size() - 1) {
						trackDisplayText.append(" & ");
					}
				}
				trackDisplayText.append(")");
			}

			if(vsContributors.size() > 0) {
				artistDisplayText.append(" vs ");
				for(int i = 0; i < vsContributors.size(); i++) {
					artistDisplayText.append(vsContributors.get(i).getName());
					if(i < vsContributors.size() - 1) {
						artistDisplayText.append(" & ");
					}
				}
			}
		}

		String artistDisplayTitle = artistDisplayText.toString();
		String trackDisplayTitle = trackDisplayText.toString();

		// Removing the processed entries leaves the contributors not already shown in either
		// title. The list was freshly built by getContributors, so the APS data is unchanged.
		contributors.removeAll(processedContributors);

		track.setTrackDisplayTitle(trackDisplayTitle);
		track.setArtistDisplayTitle(artistDisplayTitle);
		track.setContributors(contributors);
	}

	/**
	 * Joins the non-empty parts with a comma: release R and label L give "R, L", only L gives "L",
	 * and neither gives an empty string.
	 */
	private static String buildReleaseDisplayTitle(APSTrackList.APSTrack apsTrack) {
		List<String> validTitleChunks = new ArrayList<String>();

		String releaseTitle = apsTrack.getSegmentReleaseTitle();
		if(releaseTitle != null && !releaseTitle.isEmpty()) {
			validTitleChunks.add(releaseTitle);
		}

		String recordLabel = apsTrack.getSegmentRecordLabel();
		if(recordLabel != null && !recordLabel.isEmpty()) {
			validTitleChunks.add(recordLabel);
		}

		StringBuilder displayTitle = new StringBuilder();
		for(int i = 0; i < validTitleChunks.size(); i++) {
			displayTitle.append(validTitleChunks.get(i));
			if(i < validTitleChunks.size() - 1) {
				displayTitle.append(", ");
			}
		}

		return displayTitle.toString();
	}

	private static List<Track.Contributor> getContributors(APSTrackList.APSTrack
                                                                 apsTrack) {
    List<Track.Contributor> contributors = new ArrayList<Track.Contributor>();
    for(APSTrackList.APSTrack.Segment.Contribution contribution : apsTrack.getSegmentContributions()) {
      contributors.add(new Track.Contributor(contribution.role, contribution.name));
    }

    return contributors;
  }

	/**
	 * Without record ids on both tracks, this falls back to the display title, which includes any
	 * (feat. ...) suffix.
	 */
	public static boolean isSameTrack(Track track, Track otherTrack) {
		if(track.hasRecordId() && otherTrack.hasRecordId()) {
			return track.getRecordId().equals(otherTrack.getRecordId());
		}

		return track.getTrackDisplayTitle().equals(otherTrack.getTrackDisplayTitle());
	}
}
