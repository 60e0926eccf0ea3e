/*
 * Abstract Cachable whose payload is a ByteProvider; both constructors only pass their arguments
 * on to Cachable.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.util;

public abstract class CachableInputStream extends Cachable<ByteProvider> {

	public CachableInputStream(ByteProvider _object, long _timeout) {
		super(_object, _timeout);
	}
	
	public CachableInputStream(ByteProvider _object, long _timeout, String _etag, String _lastModified) {
		super(_object, _timeout, _etag, _lastModified);
	}

}
