/*
 * HTTP status exception fixed to status 401, with or without a message.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class UnauthorizedException extends HttpStatusException
{
	public UnauthorizedException()
	{
		super(401);
	}
	
	public UnauthorizedException(String message)
	{
		super(message, 401);
	}
}
