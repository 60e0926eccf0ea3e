/*
 * Turns the wrapped provider's JSON string into a Config by reading it as a ConfigWrapper and
 * unwrapping it; the base class does the fetching, null checks and JSON error reporting.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import com.google.gson.Gson;

import uk.co.quarator.android.iplayerradio.dataaccess.gson.GsonSingletons;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.ConfigWrapper;

public class ConfigTransformer extends GsonStringTransformerBase<Config> {


	public ConfigTransformer(CachableProvider<String> stringProvider) {
		super(stringProvider);
	}

	@Override
	protected Gson createGson() {
		// Runs from the base constructor, before this class's constructor body, and supplies a
		// shared Gson from GsonSingletons instead of a new one.
		return GsonSingletons.getGsonWithIonDateDeserialiser();
	}

	@Override
	protected Config transformString(String string) {
		ConfigWrapper configWrapper = getGson().fromJson(string, ConfigWrapper.class);
		// A null wrapper gives null, which the base turns into a null result.
		return configWrapper != null ? configWrapper.getConfig() : null;
	}

}
