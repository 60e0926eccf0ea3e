/*
 * Describes whether the app is enabled and, if not, the title, message, button text and three URIs
 * to present. The static factories set enabled explicitly. createEnabled and the no-argument
 * createDisabled leave every string null, so readers must null-check the getters. Values cannot
 * change after creation, because there are no setters and only code inside the class writes the
 * private fields.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

public final class Status {
	private boolean enabled = false;
	private String title;
	private String message;
	private String buttonText;
	private String playUri;
	private String amazonUri;
	private String defaultUri;

	public static Status createEnabled() {
		Status status = new Status();
		status.enabled = true;
		return status;
	}

	public static Status createDisabled(String title, String message, String buttonText, String playUri, String amazonUri, String defaultUri) {
		Status status = new Status();
		status.enabled = false;
		status.title = title;
		status.message = message;
		status.buttonText = buttonText;
		status.playUri = playUri;
		status.amazonUri = amazonUri;
		status.defaultUri = defaultUri;
		return status;
	}

	public static Status createDisabled() {
		Status status = new Status();
		status.enabled = false;
		return status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getPlayUri() {
		return playUri;
	}

	public String getAmazonUri() {
		return amazonUri;
	}

	public String getDefaultUri() {
		return defaultUri;
	}
}
