/*
 * A ServerErrorException that also records an integer status code, which every constructor sets
 * and getStatusCode reads back.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class HTTPErrorStatusException extends ServerErrorException {

	private static final long serialVersionUID = -1805134039268426941L;
	private int mStatusCode;

	/**
	 * This form sets no message or cause, so it relies on the superclass's no-argument
	 * constructor.
	 */
	public HTTPErrorStatusException(int statusCode) {
		mStatusCode = statusCode;
	}

	public HTTPErrorStatusException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public HTTPErrorStatusException(Throwable cause, int statusCode) {
		super(cause);
		mStatusCode = statusCode;
	}

	public HTTPErrorStatusException(String message, Throwable cause, int statusCode) {
		super(message, cause);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;

	}

}
