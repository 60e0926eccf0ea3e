/*
 * Turns the cached favourites JSON string into a RawFavourites using a plain Gson instance, so
 * fields are matched to JSON keys by their exact names.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.JsonTransformer;

public final class RawFavouritesTransformer extends JsonTransformer<RawFavourites> {
	public RawFavouritesTransformer(Cachable<String> provider) {
		super(provider);
	}

	@Override
	protected Gson createGson() {
		return new GsonBuilder().create();
	}

	@Override
	protected RawFavourites transformString(String data) {
		RawFavourites rawFavourites = getGson().fromJson(data, RawFavourites.class);
		// Gson yields null for an empty document or a JSON null literal, so that case is raised as
		// the same exception type that malformed JSON produces.
		if(rawFavourites == null) {
			throw new JsonSyntaxException("Failed to create RawFavourites from json");
		}
		
		return rawFavourites;
	}
}
