package uk.co.quarator.android.iplayerradio.mediaplayer;

/**
 * Exception thrown when an invalid method is called for the current state
 */
public class StateMachineException extends IllegalStateException {

    private static final long serialVersionUID = -7293177615740034942L;


    public StateMachineException() {
        super();
    }
    
    /**
     * The message names the rejected method and the state it was called from.
     */
    public StateMachineException(String methodName, MediaPlayerStateWrapper.State currentState) {
        super("Attempt to call lifecycle method "+methodName+" from state "+currentState);
    }
}
