/*
 * Carries a playable item together with an enabled flag. The constructor sets both, the getters
 * return them unchanged, and there are no setters, so the values stay as constructed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class PlayableMessage extends BaseMessage {

	private boolean enabled;
	private Playable playable;

	public PlayableMessage(boolean enabled, Playable playable) {
		this.enabled = enabled;
		this.playable = playable;
	}

	public boolean isEnabled() { return enabled; }

	public Playable getPlayable() { return playable; }
}
