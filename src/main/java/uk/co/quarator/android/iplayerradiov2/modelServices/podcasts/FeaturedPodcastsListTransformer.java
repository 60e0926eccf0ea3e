/*
 * Parses the JSON string from the wrapped provider into a RawFeaturedPodcastsList, using a Gson
 * with default settings; the provider is passed up to GsonStringTransformer.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.RawFeaturedPodcastsList;

public final class FeaturedPodcastsListTransformer extends GsonStringTransformer<RawFeaturedPodcastsList> {

    public FeaturedPodcastsListTransformer(CachableProvider<String> podcastsListProvider) {
        super(podcastsListProvider);
    }

    @Override
    protected Gson createGson() {
        return new GsonBuilder()
            .create();
    }

    @Override
    protected RawFeaturedPodcastsList transformString(String featuredPodcastsListAsString) {
        RawFeaturedPodcastsList rawFeaturedPodcastList = getGson().fromJson(featuredPodcastsListAsString, RawFeaturedPodcastsList.class);
        // Gson can return null instead of throwing, for example on null input. Turning that into a
        // JsonSyntaxException means callers see one failure type rather than a null list.
        if (rawFeaturedPodcastList == null) {
            throw new JsonSyntaxException("Failed to create Podcasts List from json");
        }
        return rawFeaturedPodcastList;
    }

}
