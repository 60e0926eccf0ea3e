/*
 * A NotAccessibleException thrown by CacheLayer when the cache rejects a request's storage hint,
 * before any cache or provider lookup.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class InvalidStorageHintException extends NotAccessibleException {

	private static final long serialVersionUID = 1L;

	public InvalidStorageHintException() {
		super();
	}

	public InvalidStorageHintException(String message) {
		super(message);
	}

	public InvalidStorageHintException(Throwable cause) {
		super(cause);
	}

	public InvalidStorageHintException(String message, Throwable cause) {
		super(message, cause);
	}

}
