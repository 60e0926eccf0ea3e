/*
 * Data exception that only wraps an underlying cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public final class WrappedDataException extends BaseDataException
{
	public WrappedDataException(Throwable cause)
	{
		super(cause);
	}

}
