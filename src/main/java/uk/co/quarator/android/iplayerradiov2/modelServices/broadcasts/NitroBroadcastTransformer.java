/*
 * Turns the JSON string from a wrapped string provider into a NitroBroadcastsList using Gson, and
 * rewraps the parsed value together with the string's Cachable. Invalidation is forwarded straight
 * to the string provider, so a response that fails to parse is reported to the layer that supplied
 * the raw text.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;

public final class NitroBroadcastTransformer implements CachableProvider<NitroBroadcastsList> {
	private CachableProvider<String> stringProvider;
	private Gson gson;

	public NitroBroadcastTransformer(final CachableProvider<String> stringProvider) {
		this.stringProvider = stringProvider;
		this.gson = new GsonBuilder().create();
	}

	@Override
	public Cachable<NitroBroadcastsList> getCachable(final FeedRequest request) throws BaseDataException {
		// Exceptions from the string provider propagate unchanged.
		final Cachable<String> cachable = stringProvider.getCachable(request);

		final String json = cachable.value;
		try {
			final NitroBroadcastsList broadcastsList = gson.fromJson(json, NitroBroadcastsList.class);

			// Gson returns null rather than throwing when the input holds no JSON value, so that
			// case is also reported as a client data error.
			if (broadcastsList == null) {
				throw new ClientDataException("No broadcasts list found in BroadcastsWrapper");
			}

			return Cachable.withValue(cachable, broadcastsList);
		} catch (JsonParseException e) {
			// Tells the string provider the response is invalid before throwing, so the failure is
			// recorded where the raw text came from.
			responseInvalid(request);
			throw new ClientDataException("Error transforming BroadcastsWrapper from JSON", e);
		}
	}

	@Override
	public void responseInvalid(final FeedRequest request) {
		stringProvider.responseInvalid(request);
	}
}
