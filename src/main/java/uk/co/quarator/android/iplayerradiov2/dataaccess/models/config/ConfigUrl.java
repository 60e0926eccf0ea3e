/*
 * Holds one endpoint's base URL and its query parameters as Gson reads them from the config. The
 * class exposes them only through getters, with no setters and no checks.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.KeyValue;

/**
 * One entry of the config's "endpoints" section, filled by Gson:
 * {"baseUrl": "...", "staticParams": [{"name": "...", "values": ["..."]}],
 * "dynamicParams": [{"key": "...", "value": "..."}]}.
 * Static params go into every URL as given. Each dynamic param maps the name a URL builder
 * supplies a value under (key) to the query parameter name the server expects (value).
 * A section missing from the JSON reads as null.
 */
public final class ConfigUrl {

	/**
	 * Gson fills these fields by reflection, matched on their names, so renaming one stops it
	 * being read from the config.
	 */
	private String baseUrl;
	private List<StaticParam> staticParams;
	private List<KeyValue> dynamicParams;

	public String getBaseUrl() {
		return baseUrl;
	}

	public List<StaticParam> getStaticParams() {
		return staticParams;
	}

	public List<KeyValue> getDynamicParams() {
		return dynamicParams;
	}

	/**
	 * A query parameter with fixed values; each value is added as its own name=value pair.
	 */
	public static final class StaticParam {

		/**
		 * These are also filled by Gson by field name, and values keeps the order of the JSON
		 * array.
		 */
		private String name;
		private String[] values;

		public String getName() {
			return name;
		}

		public String[] getValues() {
			return values;
		}
	}
}
