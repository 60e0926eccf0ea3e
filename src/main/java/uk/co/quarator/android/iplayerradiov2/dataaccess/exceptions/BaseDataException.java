/*
 * Checked root of these data-access exceptions; its constructors are protected, so only subclasses
 * can be created, each passing message and cause straight to Exception.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/** Basic class for all data exceptions.
 * 
 */
public class BaseDataException extends Exception
{
	private static final long serialVersionUID = 3468265524046521343L;

	protected BaseDataException()
	{
		super();
	}
	
	protected BaseDataException(String message)
	{
		super(message);
	}
	
	protected BaseDataException(Throwable cause)
	{
		super(cause);
	}
	
	protected BaseDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
