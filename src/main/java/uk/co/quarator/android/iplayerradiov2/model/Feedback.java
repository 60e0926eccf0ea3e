/*
 * Plain mutable holder for a feedback message's recipient, subject and body.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class Feedback {
	public String to;
	public String subject;
	public String body;
}
