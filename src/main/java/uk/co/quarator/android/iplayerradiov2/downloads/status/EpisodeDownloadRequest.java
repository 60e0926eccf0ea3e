/*
 * Builds the download request for one podcast episode: two endpoints keyed by the IMAGE and
 * PODCAST names of PodcastFileType, plus the metadata map from PodcastEpisodeData.toMap, all fixed
 * at construction and identified by the episode id.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.status;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrl;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.download.Endpoint;
import uk.co.quarator.download.Metadata2;

public final class EpisodeDownloadRequest implements Metadata2 {
    private final Map<String, Endpoint> files = new HashMap<String, Endpoint>();
    private final String episodeId;
    private final Map<String, String> metadata;

    public EpisodeDownloadRequest(PodcastEpisode episode, String recipe) {
        String imageUrlStr = episode.getImageUrl();
        String fileUrlStr = episode.getFileLink();

        // Only the image URL is rewritten for the recipe; the audio link is used unchanged.
        // URI.create throws IllegalArgumentException if either string is not a valid URI.
        String recipeImageUrl = new RecipeUrl(imageUrlStr).forRecipe(recipe);
        episodeId = episode.getId();

        files.put(PodcastFileType.IMAGE.name(), new Endpoint(1, URI.create(recipeImageUrl)));
        files.put(PodcastFileType.PODCAST.name(), new Endpoint(1, URI.create(fileUrlStr)));
        metadata = PodcastEpisodeData.toMap(episode);
    }

    @Override
    public Map<String, Endpoint> getEndpoints() {
        return files;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public String getId() {
        return episodeId;
    }
}
