/*
 * Parses a cached or fetched JSON string into a RawPodcastList with a default Gson instance,
 * filling in the createGson and transformString hooks of GsonStringTransformer.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.RawPodcastList;

public final class PodcastsListTransformer extends GsonStringTransformer<RawPodcastList> {

	public PodcastsListTransformer(CachableProvider<String> cache)
	{
		super(cache);
	}

	@Override
	protected Gson createGson() {
		return new GsonBuilder().create();
	}

	@Override
	protected RawPodcastList transformString(String in) {
		RawPodcastList nitroProgList = getGson().fromJson(in, RawPodcastList.class);
		// Gson can return null instead of throwing, for example when the text is the JSON literal
		// null. Rethrowing it as JsonSyntaxException makes that a parse failure, so this method
		// never returns null.
		if (nitroProgList == null) throw new JsonSyntaxException("Failed to create Podcasts List from json");
		return nitroProgList;
	}
}
