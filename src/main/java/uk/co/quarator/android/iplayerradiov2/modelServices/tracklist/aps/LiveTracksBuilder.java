/*
 * Merges up to three sources of tracks into one list: a now-playing track, recent tracks and a
 * full track list. The result is ordered newest start time first, with adjacent repeats dropped.
 * Setters return the builder for chaining, any source left null is skipped, and each build call
 * makes a new list.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;

public final class LiveTracksBuilder {
    List<Track> trackList;
    List<Track> recentTracks;
    Track nowPlayingTrack;

    public LiveTracksBuilder setTrackList(List<Track> trackList) {
        // Reverses the caller's list in place, so the passed list is changed. Because
        // Collections.sort is stable, tracks with equal start times keep this reversed order after
        // the sort.
        Collections.reverse(trackList);
        this.trackList = trackList;
        return this;
    }

    public LiveTracksBuilder setRecentTracks(List<Track> recentTracks) {
        this.recentTracks = recentTracks;
        return this;
    }

    public LiveTracksBuilder setNowPlayingTrack(Track nowPlayingTrack) {
        this.nowPlayingTrack = nowPlayingTrack;
        return this;
    }

    public List<Track> build() {
        List<Track> tracks = new ArrayList<Track>();

        if (nowPlayingTrack != null) {
            tracks.add(nowPlayingTrack);
        }

        if (recentTracks != null) {
            tracks.addAll(recentTracks);
        }

        if (trackList != null) {
            tracks.addAll(trackList);
        }

        // Sorting must come before duplicate removal, because only neighbouring tracks are
        // compared.
        orderByReverseStartTime(tracks);
        removeContiguousDuplicates(tracks);

        return tracks;
    }


    private void orderByReverseStartTime(List<Track> tracks) {
        Collections.sort(tracks, new ReverseStartTimeTrackComparator());
    }

    private void removeContiguousDuplicates(List<Track> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            // A while rather than an if: after index i+1 is removed the next track shifts into
            // that slot and must be checked too. For example, A, A, A, B becomes A, B while i
            // stays 0.
            while (trackAtIndexIsSameAsSubsequent(tracks, i)) {
                tracks.remove(i + 1);
            }
        }
    }

    private boolean trackAtIndexIsSameAsSubsequent(List<Track> tracks, int i) {
        boolean hasTrackAtIndex = tracks.size() > i + 1;
        boolean trackIsSameAsSubsequent = hasTrackAtIndex && TrackUtil.isSameTrack(tracks.get(i), tracks.get(i+1));
        return trackIsSameAsSubsequent;
    }

    private static class ReverseStartTimeTrackComparator implements Comparator<Track> {

        @Override
        public int compare(Track lhs, Track rhs) {
            long rhsStartTime = rhs.getStartTime();
            long lhsStartTime = lhs.getStartTime();
            // Compares rhs against lhs to get descending order; for example, start times 100 and
            // 200 sort as 200, 100. Explicit comparisons avoid the overflow that subtracting two
            // longs could cause.
            return rhsStartTime < lhsStartTime ? -1 : (rhsStartTime == lhsStartTime ? 0 : 1);
        }

    }
}
