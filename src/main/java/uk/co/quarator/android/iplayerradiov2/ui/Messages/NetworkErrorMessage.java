/*
 * Copies three values from an RmsErrorException when built, so later reads do not touch the
 * exception.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RmsErrorException;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class NetworkErrorMessage extends BaseMessage {

	private final String errorTitle;
	private final String errorMessage;
	private final int errorCode;

	/**
	 * errorTitle takes the exception's error message and errorMessage takes its error id, so
	 * getErrorMessage returns the id.
	 */
	public NetworkErrorMessage(RmsErrorException e) {
		this.errorTitle = e.getErrorMessage();
		this.errorMessage = e.getErrorId();
		this.errorCode = e.getStatusCode();
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
