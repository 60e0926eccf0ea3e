/*
 * Turns the Idv5Config section of the app config into a DefaultAuthSettings, which is returned as
 * the ClientConfig that the iD client is set up with.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Idv5Config;
import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.DefaultAuthSettings;

/**
 * Creates the iD client settings from the iD section of the app config.
 * 
 *
 */
public class AuthClientFactory
{	
	public static ClientConfig createAuthClient(Config config)
	{
		Idv5Config configdata = config.getIdv5Config();
		// Arguments are positional and must keep the DefaultAuthSettings constructor's order. A
		// null Idv5Config fails here on the first field read.
		DefaultAuthSettings authSettings = new DefaultAuthSettings(configdata.signInBaseUrl, 
																   configdata.refreshBaseUrl, 
																   configdata.redirectUrl,
																   configdata.clientId, 
																   configdata.signOutUrl, 
																   configdata.userOrigin, 
																   configdata.flagpoleUrl);
		return authSettings;
	}
}
