/*
 * Builds the message as "timeout : " plus the reason while getReason returns the bare reason; a
 * null reason gives "timeout : null" but an empty getReason.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/** A data exception indicating a timeout.
 * 
 */
public class TimeoutDataException extends BaseDataException {

	private String reason = "";
	
	public TimeoutDataException(String reason)
	{
		super("timeout : " + reason);
		
		if(null!=reason)
		{
			this.reason = reason;
		}
	}

	public String getReason()
	{
		return this.reason;
	}
}
