/*
 * Plain mutable holder of a client id, origin and sign-in, refresh, sign-out and flagpole URLs,
 * without validation.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

public class Idv5Config {

	public String clientId;
	public String redirectUrl;
	public String signInBaseUrl;
	public String refreshBaseUrl;
	public String flagpoleUrl;
	public String signOutUrl;
	public String userOrigin;

}
