/*
 * Checked base exception for the model-provider errors here; its constructors are protected, so
 * only subclasses or code in the same package can create it.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class ModelProviderException extends Exception {

    private static final long serialVersionUID = 3468265524046521343L;

    protected ModelProviderException() {
        super();
    }

    protected ModelProviderException(String detailMessage) {
        super(detailMessage);
    }

    protected ModelProviderException(Throwable throwable) {
        super(throwable);
    }

    protected ModelProviderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
