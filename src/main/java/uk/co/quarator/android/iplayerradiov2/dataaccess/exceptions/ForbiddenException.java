/*
 * HTTP status exception fixed to status 403, optionally with a message.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class ForbiddenException extends HttpStatusException
{
	public ForbiddenException() 
	{
		super(403);
	}
	
	public ForbiddenException(String message) 
	{
		super(message, 403);
	}
}
