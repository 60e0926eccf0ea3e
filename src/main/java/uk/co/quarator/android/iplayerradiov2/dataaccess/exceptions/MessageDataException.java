/*
 * Data exception that is always created with a message string.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class MessageDataException extends BaseDataException
{
	public MessageDataException(String message)
	{
		super(message);
	}
}
