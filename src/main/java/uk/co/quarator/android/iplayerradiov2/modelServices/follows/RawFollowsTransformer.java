/*
 * Turns a JSON string from the wrapped string provider into a RawFollows object, using a default
 * Gson and rejecting empty results.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

public final class RawFollowsTransformer extends GsonStringTransformer<RawFollows> {

	public RawFollowsTransformer(CachableProvider<String> stringProvider) {
		super(stringProvider);
	}

	@Override
	protected Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		return gsonBuilder.create();
	}

	@Override
	protected RawFollows transformString(String input) {
		RawFollows rawFollows = getGson().fromJson(input, RawFollows.class);
		
		// Gson yields null for empty input, so this rejects an empty body with the same exception
		// type a malformed body raises.
		if (rawFollows == null) {
			throw new JsonSyntaxException("Failed to create RawFavourites from json");
		}
		return rawFollows;
	}
}
