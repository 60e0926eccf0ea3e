/*
 * Pairs a page URL, empty by default, with its Feedback details.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class FeedbackPage {
	public String mPageUrl = "";
	public Feedback feedback;
}
