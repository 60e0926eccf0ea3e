/*
 * A ModelProviderException subtype with no state of its own, so callers can catch it separately;
 * each constructor forwards its message and cause unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class FileCacheRefreshException extends ModelProviderException {

	private static final long serialVersionUID = 1111169845135552552L;

	public FileCacheRefreshException() {
		super();
	}

	public FileCacheRefreshException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FileCacheRefreshException(String detailMessage) {
		super(detailMessage);
	}

	public FileCacheRefreshException(Throwable throwable) {
		super(throwable);
	}

}
