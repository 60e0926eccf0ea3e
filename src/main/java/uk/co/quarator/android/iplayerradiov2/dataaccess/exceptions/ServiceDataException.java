/*
 * Subclassable data exception exposing all four message and cause constructors publicly.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class ServiceDataException extends BaseDataException
{
	public ServiceDataException()
	{
		super();
	}
	
	public ServiceDataException(String message)
	{
		super(message);
	}
	
	public ServiceDataException(Throwable cause)
	{
		super(cause);
	}
	
	public ServiceDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
