/*
 * Raised by RemoveFavouriteFeed when no user is signed in or when the provider reports the request
 * as unauthorised.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions;

public final class NotLoggedInException extends FavouritesServiceException {
	public NotLoggedInException() { }
	public NotLoggedInException(String msg) { super(msg); }
	public NotLoggedInException(Throwable e) { super(e); }
	public NotLoggedInException(String msg, Throwable e) { super(msg, e); }
}
