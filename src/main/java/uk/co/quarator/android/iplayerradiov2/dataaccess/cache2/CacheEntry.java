/*
 * Holds one cached resource's metadata: its URL, where the stored copy lives, its expiry time,
 * optional ETag and Last-Modified validators, and whether it is kept past expiry. Expiry and
 * validators have setters; the other values are fixed once constructed.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import java.net.URL;

public final class CacheEntry 
{
	private URL url;
	private long expiryTime;
	private String resourceLocation;
	private String etag;
	private String lastModified;
	private final boolean retainAfterExpiry;

	
	private int id;
	
	public CacheEntry(URL url, long expiryTime, String resourceLocation, boolean retainAfterExpiry)
	{
		this.url = url;
		this.expiryTime = expiryTime;
		this.resourceLocation = resourceLocation;
		// The id is the String hash of the URL's external form, so two entries with equal URL text
		// get the same id.
		this.id = url.toExternalForm().hashCode();
		this.retainAfterExpiry = retainAfterExpiry;
	}

	public CacheEntry(URL url, long expiryTime, String etag, String lastModified, String resourceLocation, boolean retainAfterExpiry)
	{
		this(url, expiryTime, resourceLocation, retainAfterExpiry);
		this.etag = etag;
		this.lastModified = lastModified;
	}

	
	public URL getUrl()
	{
		return url;
	}
	
	public String getResourceLocation()
	{
		return resourceLocation;
	}
	
	public long getExpiryTime()
	{
		return expiryTime;
	}
	
	
	public String getEtag() {
		return etag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setExpiryTime(long expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	public int getId() {
		return id;
	}
	
	public boolean hasValidator()
	{
		// True when at least one of the two validators is set.
		return etag!=null || lastModified!=null;
	}
	
	public boolean isExpired()
	{
		// Compares against wall-clock milliseconds with a strict test, so an expiryTime equal to
		// the current time is not yet expired.
		return expiryTime < System.currentTimeMillis();
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isRetainAfterExpiry() {
		return retainAfterExpiry;
	}
}
