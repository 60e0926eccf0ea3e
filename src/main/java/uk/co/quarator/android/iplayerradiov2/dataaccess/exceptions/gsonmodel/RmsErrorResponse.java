/*
 * Gson model of an error response body: a list of errors, each carrying an id string.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.gsonmodel;

import java.util.List;

public class RmsErrorResponse
{
	public List<RmsError> errors;
	
	public class RmsError
	{
		public String id;
	}
}
