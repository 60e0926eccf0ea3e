/*
 * A Request that also carries an HTTP method, which defaults to GET, and an optional cookie map
 * that NetworkAccessor sends as a Cookie header.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess;

import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;

public class HTTPRequest extends Request {
	
	private String mRequestMethod = "GET";
	private Map<String, String> mCookies = null;

	public String getHTTPRequestMethod() {
		return mRequestMethod;
	}

	public void setHTTPRequestMethod(String mRequestMethod) {
		this.mRequestMethod = mRequestMethod;
	}
	
	public void setCookies(Map<String, String> cookies){
		this.mCookies  = cookies;
	}
	
	public Map<String, String> getCookies(){
		return this.mCookies;
	}
	
	/**
	 * Only the map reference is set, so the copy shares the same cookie map object as this
	 * request.
	 */
	public HTTPRequest clone(){
		HTTPRequest ret = new HTTPRequest();
		super.clone(ret);
		ret.setHTTPRequestMethod(getHTTPRequestMethod());
		ret.setCookies(getCookies());
		return ret;
	}
	
}
