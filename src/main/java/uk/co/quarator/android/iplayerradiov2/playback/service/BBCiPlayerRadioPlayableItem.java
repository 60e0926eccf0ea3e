/*
 * Media source that also records whether the item is a podcast, whether playback comes from a
 * PlayerProvider instead of a URL, and its streaming format. The static factories fix these flags
 * for each kind: live and on-demand items carry a URL and a format, podcasts carry a URL only, and
 * provider items carry neither.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.media.MediaSource;
import uk.co.quarator.android.player.mediaplayer.PlayerProvider;

public final class BBCiPlayerRadioPlayableItem extends MediaSource {

	private final boolean podcast;
    private final boolean hasMediaPlayerProvider;
	private StreamingFormat transferFormat;

	/**
	 * Podcasts are not live and get no streaming format, so isDash is false for them.
	 */
	public static BBCiPlayerRadioPlayableItem createPodcast(String id, URL uri) {
        return new BBCiPlayerRadioPlayableItem(false, id, uri, true);
	}

	/**
	 * The only factory that marks an item live; the station id becomes the item id.
	 */
	public static BBCiPlayerRadioPlayableItem createLive(StationId id, URL uri, StreamingFormat transferFormat) {
		return new BBCiPlayerRadioPlayableItem(true, id.stringValue(), uri, false, transferFormat);
	}

	public static BBCiPlayerRadioPlayableItem createOnDemand(ProgrammeId id, URL uri, StreamingFormat transferFormat) {
		return new BBCiPlayerRadioPlayableItem(false, id.stringValue(), uri, false, transferFormat);
	}

    public static BBCiPlayerRadioPlayableItem createProvidedMediaPlayer(String id, PlayerProvider mediaSource ) {
        return new BBCiPlayerRadioPlayableItem(id, mediaSource);
    }

    /**
     * Leaves transferFormat null and the provider flag false.
     */
    private BBCiPlayerRadioPlayableItem(boolean isLive, String id, URL uri, boolean isAudioPodcast) {
		super(isLive, id, uri);
		this.podcast = isAudioPodcast;
        this.hasMediaPlayerProvider = false;
    }

	/**
	 * Public, unlike the other constructors, so callers can set the live, podcast and format
	 * values directly; the provider flag is false here.
	 */
	public BBCiPlayerRadioPlayableItem(boolean isLive, String id, URL uri, boolean isAudioPodcast, StreamingFormat transferFormat) {
		this(isLive, id, uri, isAudioPodcast);
		this.transferFormat = transferFormat;
	}

    private BBCiPlayerRadioPlayableItem(String id, PlayerProvider mediaSource ) {
        // Provider-backed items have no URL; playback comes from the given PlayerProvider.
        super(false, id, null, mediaSource);
        this.podcast = false;
        hasMediaPlayerProvider = true;
    }

    public boolean isPodcast() {
        return podcast;
    }

    public boolean hasMediaPlayerProvider() {
        return hasMediaPlayerProvider;
    }

	/**
	 * False whenever no format was given, as for podcasts and provider-backed items.
	 */
	public boolean isDash() {
		return transferFormat == StreamingFormat.dash;
	}
}
