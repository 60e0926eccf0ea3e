/*
 * Holds one cache entry in memory: the source URL, the local file location, an expiry in epoch
 * milliseconds, and the HTTP validators that allow a conditional refresh.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import java.net.URL;

public class CachedResource {
	private long expiryTime;
	private URL url;
	private String resourceLocation;
	/**
	 * String.hashCode of the URL text, which differs from the MD5-derived key the data source uses
	 * as the row id.
	 */
	private int id;
	private String eTag;
	private String lastModified;

	public CachedResource(URL url, long expiryTime, String resourceLocation) {
		this.url = url;
		this.expiryTime = expiryTime;
		this.resourceLocation = resourceLocation;
		id = url.toExternalForm().hashCode();
	}
	
	public CachedResource(URL url, long expiryTime, String eTag, String lastModified, String resourceLocation) {
		this(url, expiryTime, resourceLocation);
		this.eTag = eTag;
		this.lastModified = lastModified;
	}

	public URL getUrl() {
		return url;
	}

	// return the file location for the resource
	public String getResourceLocation() {
		return resourceLocation;
	}

	public long getExpiryTime() {
		return expiryTime;
	}
	
	public String getEtag(){
		return eTag;
	}
	
	public String getLastModified(){
		return lastModified;
	}
	
	public void setExpiryTime(long newExpiry){
		this.expiryTime = newExpiry;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * True when an ETag or Last-Modified value is available to revalidate with.
	 */
	public boolean isRefreshable(){
		return eTag != null || lastModified != null;
	}
	
	/**
	 * An expiry equal to the current millisecond does not count as expired yet.
	 */
	public boolean hasExpired(){
		return expiryTime < System.currentTimeMillis();
	}
	
	public void setEtag(String newEtag){
		this.eTag = newEtag;
	}
	
	public void setLastModified(String newLastModified) {
		this.lastModified = newLastModified;
	}
}
