package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/** A data exception that may be derived from another exception.
 * 
 */
public final class DetailedDataException extends ReasonDataException
{
	/**
	 * Same constructor shapes as its parent, so any mix of message and cause is accepted.
	 */
	public DetailedDataException()
	{
		super();
	}
	
	public DetailedDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public DetailedDataException(String message)
	{
		super(message);
	}
	
	public DetailedDataException(Throwable cause)
	{
		super(cause);
	}
}
