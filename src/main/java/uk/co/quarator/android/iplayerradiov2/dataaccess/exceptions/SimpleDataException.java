/*
 * Reason exception limited to either no arguments or a message, never a cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class SimpleDataException extends ReasonDataException
{
	public SimpleDataException()
	{
		super();
	}
	
	public SimpleDataException(String message)
	{
		super(message);
	}
}
