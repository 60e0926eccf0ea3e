/*
 * Builds request headers and paging parameters for RMS API calls, reading the API key and the
 * limit from configuration.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.RequestHeaders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.auth.AuthToolkit;
import uk.co.quarator.iDAuth.NotAuthorisedException;

public final class RmsServices {

	/**
	 * Copies every header from the auth client and turns NotAuthorisedException into
	 * NotLoggedInException. It then adds the API key and the JSON content type.
	 */
	public static HeaderProvider getAuthorizationRequestProperties(Config config) throws NotLoggedInException {
		
		final RequestHeaders rh = new RequestHeaders();
		try {
			for (final Map.Entry<String, String> entry : AuthToolkit.getAuthClient().getAuthHeaders().getHeaders().entrySet()) {
				rh.setHeader(entry.getKey(), entry.getValue());
			}
		} catch (NotAuthorisedException e) {
			throw new NotLoggedInException();
		}
		rh.setHeader("X-API-Key", config.getRmsApiKey());
		rh.setHeader("Content-Type", "application/json");
		return rh;
	}

	/**
	 * Unlike getAuthorizationRequestProperties, this carries no auth headers, so it needs no
	 * login.
	 */
	public static Map<String, String> getRmsApiRequestHeaders(final Config config) {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("X-API-Key", config.getRmsApiKey());
		map.put("Content-Type", "application/json");
		
		return map;
	}
	
	/**
	 * Turns a one-based page into an offset using the limit static param from configUrl; page 3
	 * with limit 20 gives offset 40. A negative page gives 0, a missing limit param gives offset
	 * 0, and a non-numeric limit throws MessageDataException. The map passed in is modified and
	 * returned.
	 */
	public static DynamicParams decorateParamsWithOffset(DynamicParams dynamicParams, int page, ConfigUrl configUrl) throws MessageDataException {
		
		page = page < 0 ? 0 : page - 1;
		
		int limit = 0;
		
		for(ConfigUrl.StaticParam it : configUrl.getStaticParams()) {
			if("limit".equals(it.getName())){
				try {
					limit = Integer.parseInt(it.getValues()[0]);
				} catch(NumberFormatException e) {
					throw new MessageDataException("LIMIT value must be a number");
				}
			}
		}
		
		dynamicParams.put("offset", String.valueOf(page * limit));
		
		return dynamicParams;
	}
}
