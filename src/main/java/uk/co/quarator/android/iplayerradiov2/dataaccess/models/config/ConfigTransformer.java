/*
 * Plugs the config parser into the GsonStringTransformer base, which is built from a
 * CachableProvider of strings: createGson supplies the date-aware Gson, and transformString parses
 * with getGson() through ConfigStringTransformer.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import com.google.gson.Gson;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;

public final class ConfigTransformer extends GsonStringTransformer<Config> {

	public ConfigTransformer(CachableProvider<String> inputProvider) {
		super(inputProvider);
	}

	@Override
	protected Gson createGson() {
		return ConfigStringTransformer.createConfigGson();
	}

	@Override
	protected Config transformString(String json) {
		return ConfigStringTransformer.transformString(json, getGson());
	}

}
