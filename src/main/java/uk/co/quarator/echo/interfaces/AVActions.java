package uk.co.quarator.echo.interfaces;

import java.util.HashMap;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enumerations.WindowState;

/**
 * Public methods which are related to the Android API concept - android.MediaPlayer
 * 
 */
public interface AVActions {

	/**
	 * Called when a media buffer event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avBufferEvent(long timeStamp, HashMap<String, String> labels);

	/**
	 * Called when a media is stopped/destroyed. e.g: Closing of the player.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avEndEvent(long timeStamp, HashMap<String, String> labels);

	/**
	 * Called when media fast forward event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param position
	 *            The location that fast forward has taken the player to.
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avFastForwardEvent(long timeStamp, int position, HashMap<String, String> labels);

	/**
	 * Called when media pause event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avPauseEvent(long timeStamp, HashMap<String, String> labels);

	/**
	 * Called when media play event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avPlayEvent(long timeStamp, HashMap<String, String> labels);

	/**
	 * Called when media rewind event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param position
	 *            The location that rewind has taken the player to.
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avRewindEvent(long timeStamp, int position, HashMap<String, String> labels);

	/**
	 * Called when media seek event occurs.
	 * 
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avSeekEvent(long timeStamp, HashMap<String, String> labels);

	/**
	 * Called when a action event occurs.
	 * 
	 * @param avActionName
	 *            The name of the action running.
	 * @param position
	 *            The player's elapsed time.
	 * @param timeStamp
	 *            Unix timestamp representing when the event occurred (in UTC).
	 * @param labels
	 *            The labels which you would like to attach to this event.
	 */
	void avUserActionEvent(String avActionName, String position, long timeStamp, HashMap<String, String> labels);

	/**
	 * Method used to set the current media player bit rate.
	 * 
	 * @param val
	 *            The bit rate value of the media.
	 */
	void setMediaBitrate(int val);

	/**
	 * This is used to set the length of the current media.
	 * 
	 * @param val
	 *            The media's duration
	 * 
	 */
	void setMediaLength(long val);

	/**
	 * Method used to set the player delegate, this will allow echo to poll the
	 * current player state in the background without having to rely on the
	 * parent application to feed them through.
	 * 
	 * @param val
	 *            PlayerDelegate The player delegate to be polled.
	 */
	void setPlayerDelegate(PlayerDelegate val);

	/**
	 * Method to set whether the player is popped.
	 * 
	 * @param val
	 *            True indicates if platform is popped
	 */
	void setPlayerIsPopped(boolean val);

	/**
	 * Method to set if the player is subtitled.
	 * 
	 * @param val
	 *            True if subtitling is currently shown.
	 */
	void setPlayerIsSubtitled(boolean val);

	/**
	 * Used to set the current player name.
	 * 
	 * @param val
	 *            The name of the player.
	 */
	void setPlayerName(String val);

	/**
	 * Sets the size of the current player.
	 * 
	 * @param width
	 *            The player width.
	 * @param height
	 *            The player height.
	 */
	void setPlayerSize(int width, int height);

	/**
	 * Set the player's version.
	 * 
	 * @param val
	 *            The version string.
	 */
	void setPlayerVersion(String val);

	/**
	 * Sets the current player volume.
	 * 
	 * @param val
	 *            An integer returned between 0 and 100 indicating the player
	 *            volume.
	 */
	void setPlayerVolume(int val);

	/**
	 * Sets the current media playing.
	 * 
	 * @param media
	 *            Media The new media object.
	 */
	void setMedia(Media media);

	/**
	 * Sets the current player state.
	 * 
	 * @param val
	 *            The user viewing state of the player.
	 */
	void setPlayerWindowState(WindowState val);
}
