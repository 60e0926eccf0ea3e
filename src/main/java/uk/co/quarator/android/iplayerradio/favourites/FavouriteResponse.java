package uk.co.quarator.android.iplayerradio.favourites;

/** Communicates the outcome of a favourites call */
public enum FavouriteResponse {
	/** The call succeeded */
	SUCCESS, 
	/** Authentication failed */
	AUTHENTICATION_FAILURE;
}
