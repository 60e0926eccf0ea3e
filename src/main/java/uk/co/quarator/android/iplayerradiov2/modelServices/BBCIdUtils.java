/*
 * Builds the header set for authenticated requests from the feed context's access token, and turns
 * token failures into NotLoggedInException. The favourites feeds call it while preparing their
 * requests.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.RequestPropertiesImpl;
import uk.co.quarator.android.iplayerradiov2.id.AuthenticationException;
import uk.co.quarator.android.iplayerradiov2.model.AccessToken;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

public final class BBCIdUtils {

	public static RequestProperties getAuthorizationRequestProperties(FeedContext feedContext) throws NotLoggedInException {
		try {
			final AccessToken token = feedContext.getAccessToken();
			final RequestPropertiesImpl requestProperties = new RequestPropertiesImpl();
			// The token is sent as a bearer credential; the provider header and the JSON Accept
			// header are added the same way on every such request.
			requestProperties.add("Authorization", "Bearer " + token.asString());
			requestProperties.add("X-Authentication-Provider", "IdP");
			requestProperties.add("Accept", "application/json");
			return requestProperties;
		} catch (AuthenticationException e) {
			// Callers see a single signed-out exception type, built from the authentication
			// failure.
			throw new NotLoggedInException("Authentication failed", e);
		}
	}
}
