/*
 * Holds three strings read from the config by Gson, matched to these field names, and exposed only
 * through getters. A key that is absent reads as null.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

/**
 * The feedback e-mail template from the config's "feedback" entry, filled by Gson:
 * {"to": "...", "subject": "...", "body": "..."}.
 */
public final class EmailTemplate {

	private String to;
	private String subject;
	private String body;

	public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
