/*
 * Unchecked wrapper that lets storage failures, such as a failed open, propagate without being
 * declared.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

public final class CacheException extends RuntimeException {

	
	public CacheException(Throwable cause)
	{
		super(cause);
	}
}
