/*
 * Parses a string response into a RawRmsProgramme. createGson hands the GsonStringTransformer base
 * a default Gson instance, and transformString uses it to parse the string.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

final public class RawRmsProgrammeTransformer extends GsonStringTransformer<RawRmsProgramme> {

	public RawRmsProgrammeTransformer(CachableProvider<String> bbcHttpClientResponseProvider) {
		super(bbcHttpClientResponseProvider);
	}

	@Override
	protected Gson createGson() {
        return new GsonBuilder().create();
	}

	@Override
	protected RawRmsProgramme transformString(String input) {
		RawRmsProgramme rawProgramme =  getGson().fromJson(input, RawRmsProgramme.class);
		// Gson returns null for empty input, so this turns that case into a JsonSyntaxException
		// and callers see one failure type for both malformed and empty JSON.
		if (rawProgramme == null) throw new JsonSyntaxException("Failed to create RawFavourites from json");
		return rawProgramme;
	}
}
