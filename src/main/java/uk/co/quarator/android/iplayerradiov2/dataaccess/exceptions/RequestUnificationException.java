package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * Thrown when there has been an error trying to unify access to a common resource. 
 * 
 */
public class RequestUnificationException extends ModelProviderException {
	
	/**
	 * There is no constructor without a cause, so every instance wraps the error that caused it.
	 */
	public RequestUnificationException(Throwable throwable) {
		super(throwable);
	}
	
	
	private static final long	serialVersionUID	= -1689010776387069351L;
	
	public RequestUnificationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}	


}
