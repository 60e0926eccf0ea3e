/*
 * HTTP status exception fixed to status 404, with or without a message.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class NotFoundException extends HttpStatusException
{
	public NotFoundException()
	{
		super(404);
	}
	
	public NotFoundException(String message)
	{
		super(message,404);
	}
}
