/*
 * Pairs a page URL, null by default, with its Feedback details.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class InfoPage {
	public Feedback feedback;
	public String pageUrl;
}
