/*
 * Carries one boolean that is chosen at construction and read through isEnabled; no setter changes
 * it afterwards.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ToggleMsg extends BaseMessage {

	private boolean enabled;

	public ToggleMsg(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
