/*
 * Parses a fetched categories JSON string into a CategoriesListDeserialiser with a default Gson.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoriesListDeserialiser;

public final class JsonCategoriesListTransformer extends GsonStringTransformer<CategoriesListDeserialiser> {

	public JsonCategoriesListTransformer(final CachableProvider<String> provider) {
		super(provider);
	}

	@Override
	protected Gson createGson() {
		return new GsonBuilder().create();
	}

	@Override
	protected CategoriesListDeserialiser transformString(final String body) {
		final CategoriesListDeserialiser result = getGson().fromJson(body, CategoriesListDeserialiser.class);
		// Gson.fromJson returns null when the body holds no JSON value, such as a blank body;
		// throwing here reports that as a syntax error instead of passing a null model on.
		if (result == null) {
			throw new JsonSyntaxException("Failed to create CategoriesList from json");
		}
		return result;
	}
}
