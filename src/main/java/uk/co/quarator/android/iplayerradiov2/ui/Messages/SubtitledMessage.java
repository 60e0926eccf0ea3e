package uk.co.quarator.android.iplayerradiov2.ui.Messages;

/** Just an alias for TitledMessage */
public final class SubtitledMessage extends TitledMessage {
	/**
	 * Adds nothing; title and body go straight to TitledMessage.
	 */
	public SubtitledMessage(String title, String body) { super(title, body); }
}
