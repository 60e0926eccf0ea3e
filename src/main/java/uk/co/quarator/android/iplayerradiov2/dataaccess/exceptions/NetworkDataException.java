/*
 * Base for network data exceptions such as HTTP status failures, accepting any mix of message and
 * cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class NetworkDataException extends BaseDataException
{
	public NetworkDataException()
	{
		super();
	}
	
	public NetworkDataException(String message)
	{
		super(message);
	}
	
	public NetworkDataException(Throwable cause)
	{
		super(cause);
	}
	
	public NetworkDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
