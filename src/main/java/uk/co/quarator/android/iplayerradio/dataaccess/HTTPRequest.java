/*
 * A Request that also carries an HTTP method, which is "GET" until set otherwise, and a map of
 * cookies that stays null until setCookies is called.
 */
package uk.co.quarator.android.iplayerradio.dataaccess;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;

public class HTTPRequest extends Request {

	private String mRequestMethod = "GET";
	private Map<String, String> mCookies = null;
	
	public String getHTTPRequestMethod() {
		return mRequestMethod;
	}
	
	public void setHTTPRequestMethod(String requestMethod) {
		mRequestMethod = requestMethod;
	}
	
	public void setCookies(Map<String, String> cookies) {
		mCookies = cookies;
	}
	
	public Map<String, String> getCookies(){
		return mCookies;
	}
	
	
}
