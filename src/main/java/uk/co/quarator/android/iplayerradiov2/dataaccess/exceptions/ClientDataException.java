/*
 * General data exception offering every combination of message and cause, all forwarded unchanged
 * to the base class.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class ClientDataException extends BaseDataException
{
	public ClientDataException()
	{
		super();
	}
	
	public ClientDataException(String message)
	{
		super(message);
	}
	
	public ClientDataException(Throwable cause)
	{
		super(cause);
	}
	
	public ClientDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
