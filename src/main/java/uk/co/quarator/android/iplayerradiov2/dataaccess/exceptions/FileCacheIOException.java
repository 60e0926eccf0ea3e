/*
 * A distinct ModelProviderException subtype with no added state; its four constructors pass any
 * message and cause straight to the superclass.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class FileCacheIOException extends ModelProviderException {

	private static final long serialVersionUID = -3584898741861974341L;

	public FileCacheIOException() {
		super();
	}

	public FileCacheIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileCacheIOException(String detailMessage) {
		super(detailMessage);
	}

	public FileCacheIOException(Throwable throwable) {
		super(throwable);
	}

}
