/*
 * Plain mutable holder of MSI settings: enabled and dismissable flags, dismiss limit, rest period
 * in seconds, and a link URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

public class MsiConfig {

	public WhySignInUrl whySignInUrl;
	public boolean msiEnabled;
	public int maxDismissCount;
	public int msiRestPeriodSeconds;
	public boolean dismissable;

	public class WhySignInUrl {

		public String url;

	}

}
