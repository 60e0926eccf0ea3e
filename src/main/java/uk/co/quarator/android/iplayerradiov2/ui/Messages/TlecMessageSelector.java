package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.TlecIdMessage;

/**
 * Handler that swaps bus messages for the currently selected programme message.
 */
public final class TlecMessageSelector implements MessageBinder.Handler2<TlecIdMessage> {

	private ProgrammeMessage selected;

	// Replaces a message carrying the selected TLEC id with the selected programme message.
	@Override
	public BaseMessage handle(TlecIdMessage message) {
		if (matchesSelected(message)) {
			return selected;
		} else {
			return message;
		}
	}

	/**
	 * Until select() has been called, selected is null and no message matches.
	 */
	private boolean matchesSelected(TlecIdMessage message) {
		if (selected == null) {
			return false;
		}
		TlecId tlecId = selected.getTlecId();
		return message.getTlecId().equals(tlecId);
	}

	/**
	 * Each call replaces the previous selection and clears any type set on it.
	 */
	public void select(TlecId tlecId, Programme programme) {
		this.selected = new ProgrammeMessage(tlecId, programme);
	}

	/**
	 * Applies only to the current selection and needs a prior select().
	 */
	public void setProgrammeType(Programme.Type type) {
		selected.setType(type);
	}
}
