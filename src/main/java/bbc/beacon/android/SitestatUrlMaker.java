/*
 * Builds stats request URLs from a fixed host, a site path and a query. The query joins the
 * constructor settings with per-call page, section, action and custom values. Public methods
 * funnel through makePageViewUrlWithCustomParameters or makeActionUrlWithCustomParameters into
 * makeQueryString, which calls makeSectionsQueryStringFragment and
 * makeQueryParamsFromCustomParamsMap; makeFullEncodedUrl then assembles the result. iStatsPath is
 * the only mutable state; setIStatsSite changes it and every later call reads it.
 */
package bbc.beacon.android;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * This class provides methods for creating appropriately formatted and escaped
 * URI strings that will trigger Sitestat calls.
 * 
 * One instance of this class can be used for the following:
 * 
 * <ul>
 * <li>Generating page view URIs</li>
 * <li>Generating action URIs</li>
 * <li>Switching between iStats instances</li>
 * </ul>
 * 
 * The scope of an instance of this class is dependant on the parameters in the
 * constructor. Ideally one should only create one instance per application.
 * 
 * The URI uses the following format:
 * 
 * <code>
 * http://HOST/bbc/INSTANCE/s?name=PAGENAME&ml_name=LIBRARYNAME
 * &ml_version=LIBRARYVERSION&app_type=mobile-app&prod_name=APPLICATIONNAME
 * &app_name=APPLICATIONNAME&app_version=APPLICATIONVERSION
 * [&section1=SECTION_1][&section2=SECTION2][&section3=SECTION3]
 * [&CUSTOM_PARAMETERS]&istats_visitor_id=VISITORID
 * [&ns_type=hidden&action_type=ACTIONTYPE&action_name=ACTIONNAME]
 * </code>
 * 
 */
public class SitestatUrlMaker {

	private static final String ISTATS_HOST = "stats-collector.example";
	private static final String ISTATS_PATH = "/bbc/bbc/s";

	private String applicationName;
	private String applicationVersion;
	private String libraryName;
	private String libraryVersion;
	private String visitorId;
	/**
	 * Starts as ISTATS_PATH; setIStatsSite replaces it for every URL built afterwards.
	 */
	private String iStatsPath;
	
	public SitestatUrlMaker(String applicationName, String applicationVersion, String libraryName, String libraryVersion,
			String visitorId) {
		this.applicationName = applicationName;
		this.applicationVersion = applicationVersion;
		this.libraryName = libraryName;
		this.libraryVersion = libraryVersion;
		this.visitorId = visitorId;
		
		this.iStatsPath = ISTATS_PATH;
	}

	private String makeFullEncodedUrl(String query) throws URISyntaxException {
		// The multi-argument URI constructor percent-encodes characters that are not legal in a
		// URI, such as spaces, but leaves '&' and '=' as they are. The values the query builders
		// join in are therefore not escaped one by one.
		return new URI("http", ISTATS_HOST, iStatsPath, query, null).toString();
	}
	
	private String makeQueryParamsFromCustomParamsMap(Map<String, String> parameters) {
		StringBuilder stringBuilder = new StringBuilder();
		
		if (parameters != null && parameters.size() != 0) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// Entries with an empty key or value are skipped, and a null key or value throws
				// NullPointerException. Parameters appear in the map's iteration order.
				if (entry.getKey().length() > 0 && entry.getValue().length() > 0) {
					stringBuilder.append("&");
					stringBuilder.append(entry.getKey());
					stringBuilder.append("=");
					stringBuilder.append(entry.getValue());
				}
			}
		}
		
		return stringBuilder.toString();
	}
	
	private String makeQueryString(String pageName, String section1, String section2, String section3,
			Map<String, String> parameters) {
		// pageName is sanitized, but the constructor values go in as given. The visitor id always
		// follows the sections and custom parameters.
		return "name=" + sanitizeString(pageName) + "&ml_name=" + libraryName
				+ "&ml_version=" + libraryVersion + "&app_type=mobile-app&prod_name=" + applicationName 
				+ "&app_name=" + applicationName + "&app_version=" + applicationVersion
				+ makeSectionsQueryStringFragment(section1, section2, section3, parameters)
				+ "&istats_visitor_id=" + visitorId;
	}
	
	private String makeSectionsQueryStringFragment(String section1, String section2, String section3,
			Map<String, String> customParams) {
		String querystring = "";
		
		// A section is added only when it is non-null and non-empty: section1 "news", section2
		// null and section3 "" give "&section1=news".
		if (section1 != null && section1.length() > 0) {
			querystring += "&section1=" + section1;
		}
		
		if (section2 != null && section2.length() > 0) {
			querystring += "&section2=" + section2;
		}
		
		if (section3 != null && section3.length() > 0) {
			querystring += "&section3=" + section3;
		}
		
		querystring += makeQueryParamsFromCustomParamsMap(customParams);
		
		return querystring;
	}
	
	
	private String sanitizeString(String input) {
		// Spaces become underscores, characters outside the allowed class are dropped, runs of
		// underscores collapse to one, and the result is lowercased, so "My Page  Name" gives
		// "my_page_name". A null input throws NullPointerException.
		return input.replaceAll(" ", "_").replaceAll("[^0-9a-zA-Z-._]", "").replaceAll("_+", "_").toLowerCase();
	}
	
	public String makeActionUrl(String pageName, String actionType, String actionName) throws URISyntaxException {
		return makeActionUrlWithCustomParameters(pageName, actionType, actionName, null);
	}
	
	public String makeActionUrlWithCustomParameters(String pageName, String actionType, String actionName,
			Map<String, String> customParameters) throws URISyntaxException {
		// Action URLs carry no sections. The action part is appended after the visitor id, with
		// actionType sanitized and actionName used as given.
		return makeFullEncodedUrl(makeQueryString(pageName, null, null, null, customParameters) + "&ns_type=hidden&action_type="
				+ sanitizeString(actionType) + "&action_name=" + actionName);
	}
	
	public String makePageViewUrl(String pageName) throws URISyntaxException {
		return makePageViewUrl(pageName, null, null, null);
	}

	public String makePageViewUrl(String pageName, String section1, String section2, String section3) throws URISyntaxException {
		return makePageViewUrlWithCustomParameters(pageName, section1, section2, section3, null);
	}

	public String makePageViewUrlWithCustomParameters(String pageName, String section1, String section2, String section3,
			Map<String, String> customParameters) throws URISyntaxException {
		return makeFullEncodedUrl(makeQueryString(pageName, section1, section2, section3, customParameters));
	}
	
	public String makePageViewUrlWithCustomParameters(String pageName, Map<String, String> customParameters) throws URISyntaxException {
		return makePageViewUrlWithCustomParameters(pageName, null, null, null, customParameters);
	}

	public void setIStatsSite(String site) {
		// For example, "news" gives the path "/bbc/news/s"; the site is not sanitized.
		iStatsPath = "/bbc/" + site + "/s";
	}
}
