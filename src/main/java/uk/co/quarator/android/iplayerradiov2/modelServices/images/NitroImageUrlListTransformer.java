/*
 * Parses the Nitro image list JSON fetched by a wrapped string provider into a NitroImageUrlList,
 * building the result with Cachable.withValue from the string response and the parsed value.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.images;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

public final class NitroImageUrlListTransformer implements CachableProvider<NitroImageUrlList> {
	
	private final Gson gson;
	private CachableProvider<String> stringProvider;

	public NitroImageUrlListTransformer(CachableProvider<String> stringProvider) {
		this.stringProvider = stringProvider;
		this.gson = new GsonBuilder().create();
	}

	@Override
	public Cachable<NitroImageUrlList> getCachable(FeedRequest request) throws BaseDataException {
		final Cachable<String> response = stringProvider.getCachable(request);
		final String json = response.value;
		// Gson returns null for null or empty JSON, and that null is wrapped and passed on;
		// NitroImageUtils treats it as having no images.
		try {
			return Cachable.withValue(response, gson.fromJson(json, NitroImageUrlList.class));
		} catch (JsonParseException e) {
			// The request is reported as invalid to the string provider before the parse error is
			// rethrown as ClientDataException.
			responseInvalid(request);
			throw new ClientDataException("Error transforming NitroImageList from JSON", e);
		}
	}

	@Override
	public void responseInvalid(FeedRequest request) {
		stringProvider.responseInvalid(request);
	}
}
