package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/** Exceptions that should carry a reason but can consist of a cause or a message.
 * 
 */
public class ReasonDataException extends BaseDataException
{
	/**
	 * All four Exception constructor shapes are exposed so a reason can come from a message, a
	 * cause or both.
	 */
	public ReasonDataException()
	{
		super();
	}
	
	public ReasonDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ReasonDataException(String message)
	{
		super(message);
	}
	
	public ReasonDataException(Throwable cause)
	{
		super(cause);
	}
}
