/*
 * Holds a PodcastEpisode together with its thumbnail and large image Uris in final fields.
 * ChromeCastMediaPlayer's PodcastLoadTasker passes one to a PodcastLoader callback when the
 * podcast episode-with-images task finishes.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class PodcastEpisodeWithImageUrls {

    private final PodcastEpisode podcastEpisode;
    private final Uri thumbnailImageUrl;
    private final Uri largeImageUrl;

    public PodcastEpisodeWithImageUrls(PodcastEpisode podcastEpisode, Uri thumbnailImageUrl, Uri largeImageUrl) {
        this.podcastEpisode = podcastEpisode;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.largeImageUrl = largeImageUrl;
    }

    public PodcastEpisode getPodcastEpisode() {
        return podcastEpisode;
    }

    public Uri getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public Uri getLargeImageUrl() {
        return largeImageUrl;
    }
}
