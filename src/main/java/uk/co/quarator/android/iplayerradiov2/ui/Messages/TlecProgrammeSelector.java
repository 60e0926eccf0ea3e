package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowedMessage;

/**
 * Handler that swaps a followed message for the stored programme message when their TLEC ids
 * match.
 */
public final class TlecProgrammeSelector implements MessageBinder.Handler2<FollowedMessage> {

	private TlecProgrammeMsg selectedMsg;

	// Replaces the incoming message with the stored one when both refer to the same TLEC
	@Override
	public BaseMessage handle(FollowedMessage message) {
		return matches(message) ? selectedMsg : message;
	}

	/**
	 * Until setProgramme has been called, selectedMsg is null and no message matches.
	 */
	private boolean matches(FollowedMessage message) {
		if (selectedMsg == null) {
			return false;
		}
		TlecId id = selectedMsg.getTlecId();
		return message.getTlecId().equals(id);
	}

	public void setProgramme(TlecId tlecId, Programme programme) {
		selectedMsg = new TlecProgrammeMsg(tlecId, programme);
	}

	/**
	 * Also needs setProgramme first; it changes the type of the stored message.
	 */
	public void setType(Programme.Type type) {
		selectedMsg.setType(type);
	}
}
