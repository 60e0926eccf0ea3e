package uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DataAccessException;

/**
 * This is the base type for favourites failures. Because it extends DataAccessException, existing
 * data-access handlers catch it too.
 */
public class FavouritesServiceException extends DataAccessException {
	public FavouritesServiceException() { }
	public FavouritesServiceException(String msg) { super(msg); }
	public FavouritesServiceException(Throwable e) { super(e); }
	public FavouritesServiceException(String msg, Throwable e) { super(msg, e); }
}
