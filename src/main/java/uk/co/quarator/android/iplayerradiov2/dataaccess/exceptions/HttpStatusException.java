/*
 * Network data exception carrying the numeric HTTP status code of a failed response; subclasses
 * fix the code in their constructors.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class HttpStatusException extends NetworkDataException
{
	protected int statusCode;
	
	public HttpStatusException(int statusCode)
	{
		super();
		this.statusCode = statusCode;
	}
	
	public HttpStatusException(String message, int statusCode)
	{
		super(message);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode()
	{
		return this.statusCode;
	}
}
