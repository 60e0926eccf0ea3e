/*
 * Wraps the reason text of a TimeoutDataException, read once when the message is built and
 * returned by getDetail.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TimeoutDataException;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ErrorDetailMessage extends BaseMessage {

	private final String detail;

	/**
	 * A null exception throws NullPointerException here, before any message exists.
	 */
	public ErrorDetailMessage(TimeoutDataException e) {
		this.detail = e.getReason();
	}

	public String getDetail() {
		return detail;
	}
}
