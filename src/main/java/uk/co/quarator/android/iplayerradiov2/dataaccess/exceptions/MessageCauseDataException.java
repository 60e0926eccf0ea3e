package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/** Exceptions that contain a reason and a cause.
 * 
 */
public final class MessageCauseDataException extends BaseDataException
{
	/**
	 * Keeps both a message and the underlying cause.
	 */
	public MessageCauseDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
