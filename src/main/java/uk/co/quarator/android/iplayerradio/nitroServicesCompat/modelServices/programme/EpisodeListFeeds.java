/*
 * Fills in each episode's playlist URL from a URL pattern taken from the feed configuration that
 * the request's storage hint selects.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class EpisodeListFeeds {

    public static void setEpisodePlaylistUrls(FeedContext feedContext, Request request, List<Episode> episodeList) throws ModelProviderException {

        int storageHint = request.getStorageHint();

        String playlistUrlPattern = getPlaylistUrlPattern(storageHint, feedContext);

        setEpisodePlaylistUrls(episodeList, playlistUrlPattern);
    }

    private static String getPlaylistUrlPattern(int storageHint, FeedContext feedContext)
            throws ModelProviderException {
        // The configuration lookup can throw ModelProviderException, which passes up to the caller
        // of the public method.
        return feedContext.getConfig(storageHint).getVideoPlaylistUrlPattern();
    }

    private static void setEpisodePlaylistUrls(List<Episode> episodeList, String playlistUrlPattern) {
        // An empty list changes nothing. Otherwise each episode gets a new UrlPattern whose "id"
        // placeholder is filled with that episode's id, and the episodes are updated in place.
        for (Episode episode : episodeList) {
            UrlPattern pattern = new UrlPattern(playlistUrlPattern);
            String url = pattern.replace("id", episode.getId()).build();
            episode.setPlaylistUrl(url);
        }
    }
}
