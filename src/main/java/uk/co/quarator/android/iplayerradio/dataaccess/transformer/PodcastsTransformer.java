/*
 * Converts the upstream JSON string into a list of podcasts by parsing a PodcastsWrapper with a
 * shared Gson from GsonSingletons and unwrapping it. The result is a Cachable cloned from the
 * upstream one. A null wrapper or list gives null, and a JsonParseException marks the response
 * invalid upstream before it becomes a TransformException.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.gson.GsonSingletons;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastsWrapper;

public class PodcastsTransformer implements CachableProvider<List<Podcast>> {

	private CachableProvider<String> mStringProvider;
	private Gson mGson;

	public PodcastsTransformer(CachableProvider<String> stringProvider) {
		mStringProvider = stringProvider;
		// A shared Gson from GsonSingletons rather than one built for each transformer.
		mGson = GsonSingletons.getGsonWithIonDateDeserialiser();
	}

	@Override
	public Cachable<List<Podcast>> getCachable(Request request) throws ModelProviderException {
		Cachable<String> cachableString = mStringProvider.getCachable(request);
		if (cachableString != null) {
			String string = cachableString.mObject;
			try {
				// Gson returns null for null or empty input, which falls through to the null
				// return instead of throwing.
				PodcastsWrapper podcastWrapper = mGson.fromJson(string, PodcastsWrapper.class);
				if (podcastWrapper != null) {
					List<Podcast> podcasts = podcastWrapper.getPodcasts();
					if (podcasts != null) {
						// The list becomes the payload of a Cachable built from the upstream
						// string entry.
						return Cachable.<String, List<Podcast>>clone(cachableString, podcasts);
					}
				}
			} catch (JsonParseException e) {
				// Reports the bad text upstream before throwing, so the source can act on that
				// entry.
				mStringProvider.responseInvalid(request);
				throw new TransformException("Error transforming to PodcastsWrapper", e);
			}
		}
		// Null covers a missing upstream entry, a null wrapper and a null list.
		return null;
	}

	@Override
	public void responseInvalid(Request request) {
		mStringProvider.responseInvalid(request);
	}

}
