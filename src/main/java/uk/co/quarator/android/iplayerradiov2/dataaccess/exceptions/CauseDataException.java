/*
 * Data exception built only from an underlying cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class CauseDataException extends BaseDataException
{
	public CauseDataException(Throwable cause)
	{
		super(cause);
	}

}
