/*
 * Signals that loaded data could not be turned into a model object.
 */
package uk.co.quarator.android.iplayerradio.exception;

/**
 * Loaded data could not be turned into its model.
 */
public class TransformException extends ModelProviderException {

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor needs a message, so each failure says what could not be turned.
     */
    public TransformException(String detailMessage) {
        super(detailMessage);
    }

    public TransformException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
