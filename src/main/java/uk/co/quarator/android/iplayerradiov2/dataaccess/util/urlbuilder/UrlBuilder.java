package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.KeyValuePair;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public abstract class UrlBuilder {

	/**
	 * Built once from the config and copied for each URL, so calls never add to it.
	 */
	private final List<KeyValuePair> mStaticParams = new ArrayList<KeyValuePair>();
	protected ConfigUrl configUrl;

	protected static final String API_KEY = "nitroAPIKey";
	protected static final String PAGE_KEY = "page";

	public UrlBuilder(final ConfigUrl configUrl) {
		this.configUrl = configUrl;
		// Reads configUrl, so a null config fails here at construction.
		addStaticParams(mStaticParams, configUrl.getStaticParams());
	}

	protected String constructUrlWithParams(final DynamicParams dynamicParamValues) {
		// Static params always come first, in config order, before any dynamic ones.
		List<KeyValuePair> params = new ArrayList<KeyValuePair>(mStaticParams);
		addDynamicParams(params, dynamicParamValues, configUrl.getDynamicParams());
		return constructUrl(params, configUrl.getBaseUrl());
	}

	/**
	 * Keeps only the values whose key appears in the config, written under the config's name.
	 * Unknown keys are dropped, and a key listed twice in the config is emitted twice.
	 */
	private void addDynamicParams(final List<KeyValuePair> params,
			final DynamicParams dynamicParamValues,
			final List<KeyValuePair> paramsToReplace) {
		if(dynamicParamValues != null && paramsToReplace != null) {
			for(final KeyValuePair paramValue : dynamicParamValues) {
				for(final KeyValuePair paramToReplace : paramsToReplace) {
					if(paramToReplace.getKey().equals(paramValue.getKey())) {
						params.add(new KeyValuePair(paramToReplace.getValue(), paramValue.getValue()));
					}
				}
			}
		}
	}

	private void addStaticParams(List<KeyValuePair> params, List<ConfigUrl.StaticParam> staticParams) {
		if (staticParams != null) {
			for (final ConfigUrl.StaticParam staticParam : staticParams) {
				final String key = staticParam.getName();
				for (final String value : staticParam.getValues()) {
					final KeyValuePair pair = new KeyValuePair(key, value);
					params.add(pair);
				}
			}
		}
	}

	/**
	 * The first pair starts the query with "?", later ones join with "&". With no params the base
	 * URL is returned unchanged. This assumes the base URL has no query string of its own.
	 */
	private String constructUrl(final List<KeyValuePair> params, final String url) {
		String newUrl = url;
		for(int i = 0; i < params.size(); i++) {
			if(i == 0) {
				newUrl += "?";
			} else {
				newUrl += "&";
			}
			final KeyValuePair pair = params.get(i);
			newUrl += pair.getKey() + "=" + pair.getValue();
		}
		return newUrl;
	}

}
