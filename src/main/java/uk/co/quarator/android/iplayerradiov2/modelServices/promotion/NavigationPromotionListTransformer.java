/*
 * Parses cached JSON strings into a NavigationPromotionList using a default Gson. Gson's fromJson
 * returns null for empty input, so that case is turned into a JsonSyntaxException, the same as
 * other malformed JSON.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

public final class NavigationPromotionListTransformer extends GsonStringTransformer<NavigationPromotionList> {

	public NavigationPromotionListTransformer(CachableProvider<String> source) {
		super(source);
	}

	@Override
	protected Gson createGson() {
		// No custom adapters are registered, so JSON keys map straight onto field names.
		return new GsonBuilder().create();
	}

	@Override
	protected NavigationPromotionList transformString(String input) {
		NavigationPromotionList groups = getGson().fromJson(input, NavigationPromotionList.class);
		if (groups == null) {
			throw new JsonSyntaxException("Failed to create navigation promotion list from json");
		}
		return groups;
	}
}
