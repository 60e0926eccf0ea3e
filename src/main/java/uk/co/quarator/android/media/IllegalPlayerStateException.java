package uk.co.quarator.android.media;

/** Thrown when specific methods of {@link MediaPlayerWrapper} are called while in specific states.
 */
public class IllegalPlayerStateException extends IllegalStateException {

    public IllegalPlayerStateException() {}

    /**
     * Message example: "Attempt to call lifecycle method start from state IDLE".
     */
    public IllegalPlayerStateException(String lifecycleMethod, MediaPlayerWrapper.MediaPlayerState currentState) {
        super("Attempt to call lifecycle method " + lifecycleMethod + " from state " + currentState);
    }
}
