/*
 * Base for the URL builders: it turns a ConfigUrl plus per-call values into a query URL. Static
 * params are expanded once, in the constructor. Each constructUrlWithParams call copies them,
 * appends dynamic pairs, then joins everything onto the base URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.KeyValue;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public abstract class UrlBuilder {

	private final List<KeyValue> mStaticParams = new ArrayList<KeyValue>();
	protected ConfigUrl configUrl;

	protected static final String API_KEY = "nitroAPIKey";
	protected static final String PAGE_KEY = "page";

	public UrlBuilder(final ConfigUrl configUrl) {
		this.configUrl = configUrl;
		addStaticParams(mStaticParams, configUrl.getStaticParams());
	}

	protected String constructUrlWithParams(final DynamicParams dynamicParamValues) {
		List<KeyValue> params = new ArrayList<KeyValue>(mStaticParams);
		addDynamicParams(params, dynamicParamValues, configUrl.getDynamicParams());
		return constructUrl(params, configUrl.getBaseUrl());
	}

	/**
	 * Dynamic keys are logical names. A value is emitted only when the config lists the same key,
	 * and the config's value becomes the query name. Example: config nitroAPIKey->api_key with
	 * values {nitroAPIKey: abc, page: 2} and no page entry gives only api_key=abc.
	 */
	private void addDynamicParams(final List<KeyValue> params,
			final DynamicParams dynamicParamValues,
			final List<KeyValue> paramsToReplace) {
		if(dynamicParamValues != null && paramsToReplace != null) {
			for(final KeyValue paramValue : dynamicParamValues) {
				for(final KeyValue paramToReplace : paramsToReplace) {
					if(paramToReplace.getKey().equals(paramValue.getKey())) {
						params.add(new KeyValue(paramToReplace.getValue(), paramValue.getValue()));
					}
				}
			}
		}
	}

	/**
	 * A static param with values [a, b] yields two pairs with the same name. A null list adds
	 * nothing.
	 */
	private void addStaticParams(List<KeyValue> params, List<ConfigUrl.StaticParam> staticParams) {
		if (staticParams != null) {
			for (final ConfigUrl.StaticParam staticParam : staticParams) {
				final String key = staticParam.getName();
				for (final String value : staticParam.getValues()) {
					final KeyValue pair = new KeyValue(key, value);
					params.add(pair);
				}
			}
		}
	}

	/**
	 * The first pair gets "?" and later pairs get "&". Nothing is encoded, and with no params the
	 * base URL comes back unchanged.
	 */
	private String constructUrl(final List<KeyValue> params, final String url) {
		String newUrl = url;
		for(int i = 0; i < params.size(); i++) {
			if(i == 0) {
				newUrl += "?";
			} else {
				newUrl += "&";
			}
			final KeyValue pair = params.get(i);
			newUrl += pair.getKey() + "=" + pair.getValue();
		}
		return newUrl;
	}

}
