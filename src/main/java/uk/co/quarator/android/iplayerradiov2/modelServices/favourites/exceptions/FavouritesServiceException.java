package uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;

/**
 * This is the base type for favourites failures. Because it extends BaseDataException, existing
 * data-access handlers catch it too.
 */
public class FavouritesServiceException extends BaseDataException {
	public FavouritesServiceException() { }
	public FavouritesServiceException(String msg) { super(msg); }
	public FavouritesServiceException(Throwable e) { super(e); }
	public FavouritesServiceException(String msg, Throwable e) { super(msg, e); }
}
