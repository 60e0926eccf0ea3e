/*
 * HTTP status exception that keeps the response body as text and tries to parse it as a JSON error
 * list, exposing the first error's id.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.gsonmodel.RmsErrorResponse;

public class RmsErrorException extends HttpStatusException
{	
	/**
	 * Kept separately because the superclass gets no message, so getErrorMessage returns it while
	 * getMessage does not; null arguments keep these empty defaults.
	 */
	private String message = "";
	private String body = "";
	private RmsErrorResponse errorResponse;
	
	public RmsErrorException(String message, int statusCode, byte[] body)
	{
		super(statusCode);
		if(null!=message)
			this.message = message;
		if(null!=body)
			this.body = new String(body);
		
		Gson gson;
		GsonBuilder gb = new GsonBuilder();
		gson = gb.create();
		
		try
		{
			this.errorResponse = gson.fromJson(this.body, RmsErrorResponse.class);
		}
		catch(JsonSyntaxException e)
		{
			// Handled by errorResponse being null
		}
	}
	
	
	
	@Override
	public int getStatusCode() {
		return super.getStatusCode();
	}
	
	public String getErrorMessage()
	{
		return this.message;
	}
	
	public String getErrorId()
	{
		// An unparsable body, a missing list or an empty list all give an empty string.
		if(null==this.errorResponse || null==this.errorResponse.errors || 0==this.errorResponse.errors.size())
			return "";
		
		return this.errorResponse.errors.get(0).id;
	}
}
