package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * Its only constructor is package-private, so only classes in this package can extend or create
 * it.
 */
public class DataException extends BaseDataException
{
	DataException()
	{
		// not intending subclassing beyond this package
	}
}
