/*
 * Carries one term that is set at construction; there is no setter, so getTerm returns the
 * constructor's string, null included.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class FilterTermMsg extends BaseMessage {

	private String term;

	public FilterTermMsg(String term) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}
}
