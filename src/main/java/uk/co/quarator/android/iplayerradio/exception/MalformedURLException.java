/*
 * Checked ModelProviderException subtype with no extra state; it shares its simple name with
 * java.net.MalformedURLException, so a file's imports decide which one it uses.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class MalformedURLException extends ModelProviderException {

    private static final long serialVersionUID = -7043910683584420879L;

    public MalformedURLException() {
    }

    public MalformedURLException(String detailMessage) {
        super(detailMessage);
    }

    public MalformedURLException(Throwable throwable) {
        super(throwable);
    }

    public MalformedURLException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


}
