/*
 * Message whose only field is public and final, so receivers read it directly rather than through
 * a getter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Carries the tag of the full-screen overlay to dismiss.
 */
public final class DismissFullScreenOverlayMsg extends BaseMessage {

	public final String text;

	public DismissFullScreenOverlayMsg(String text) {
		// Set once here and never checked, so it may be null.
		this.text = text;
	}
}
