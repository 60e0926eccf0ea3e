/*
 * Mutable holder for web view settings keyed by a URL pattern: the pattern itself, a JavaScript
 * snippet, a page title and a DOM content-loaded event name. Each has a plain getter and setter.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class WebViewURLSettings extends Object {

	/**
	 * Setters store what they are given without checks, so any of these fields may be null.
	 */
	private String urlPattern;
	private String javascript;
	private String pageTitle;
	private String domContentLoadedEventName;
	
	public String getUrlPattern() {
		return urlPattern;
	}
	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}
	public String getJavascript() {
		return javascript;
	}
	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}
	public String getPageTitle() {
		return pageTitle;
	}
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
	public String getDomContentLoadedEventName() {
		return domContentLoadedEventName;
	}
	public void setDomContentLoadedEventName(String domContentLoadedEventName) {
		this.domContentLoadedEventName = domContentLoadedEventName;
	}
}
