package uk.co.quarator.echo.interfaces;

/**
 * 
 * Implementations of this interface are passed into the module in order to
 * obtain the position value at any moment in time.
 * 
 */
public interface PlayerDelegate {

	/**
	 * Will be called to get the current player position when a message needs to
	 * be logged referencing it.
	 * 
	 * @return long The position of the playback.
	 */
	long getPosition();

	/**
	 * Will be called by live tracking to get the wall-clock time of the live point being played.
	 *
	 * @return long The time, in milliseconds since the epoch, of what is playing.
	 */
	long getTimestamp();
}
