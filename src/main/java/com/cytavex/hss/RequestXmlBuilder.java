/*
 * Builds XML request bodies that declare UTF-8 and contain one action element, whose params are
 * either value attributes or CDATA children. buildRequest always appends the header, the action
 * opening, the plain params, the CDATA params, then the action and root closings, in that order,
 * and returns the resulting bytes. The public methods wrap it for library listing, library url
 * lookup, network authorization and login.
 */
package com.cytavex.hss;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructs Xml requests
 * Internal use only
 * @hide
 */
class RequestXmlBuilder {
	
	private void appendXmlHeader(StringBuffer sb) {
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("\n<lgyrequest module=\"CM/HSS\">");
	}
	
	private void appendAction(StringBuffer sb, String actionName) {
		sb.append(String.format("\n\t<action name=\"%1$s\">", actionName));
	}

	private void appendParam(StringBuffer sb, String key, String value) {
		// The positional specifiers put the key in the name attribute and the value in the value
		// attribute; both are inserted as given.
		sb.append(String.format("\n\t\t<param name=\"%1$s\" value=\"%2$s\"/>", key, value));
	}

	private void appendCdataParam(StringBuffer sb, String key, String value) {
		sb.append(String.format("\n\t\t<param name=\"%1$s\"><![CDATA[%2$s]]></param>", key, value));
	}
	
	private void appendActionEnd(StringBuffer sb) {
		sb.append("\n\t</action>");
	}
	
	private void appendFooter(StringBuffer sb) {
		sb.append("\n</lgyrequest>");
	}

	/**
	 * Create a String xml request
	 */
	protected byte[] buildRequest(String actionName, HashMap<String, String> params, HashMap<String, String> cdataParams) {
		StringBuffer sb = new StringBuffer();
		appendXmlHeader(sb);
		appendAction(sb, actionName);
		// Null maps are skipped, so an action may have no params; HashMap iteration order decides
		// the param order within each group.
		if (params != null)
			for (Map.Entry<String, String> entry : params.entrySet()) {
				appendParam(sb, entry.getKey(), entry.getValue());
			}
		if (cdataParams != null)
			for (Map.Entry<String, String> entry : cdataParams.entrySet()) {
				appendCdataParam(sb, entry.getKey(), entry.getValue());
			}
		appendActionEnd(sb);
		appendFooter(sb);
		// No-argument getBytes encodes with the platform default charset.
		return sb.toString().getBytes();
	}
	
	/**
	 * Create request to retrieve list of available libraries
	 */
	public byte[] getLibsRequest() {
		return buildRequest("getLibs", null, null);
	}
	
	/**
	 * Create request to retrieve a download url for a library id 
	 */
	public byte[] getLibUrlRequest(int id, String name, String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> cdataParams = new HashMap<String, String>();
		// The numeric id is sent as plain text, while the key goes into CDATA so its characters
		// stay out of an attribute.
		params.put("id", String.valueOf(id));
		params.put("name", name);
		cdataParams.put("key", key);

		return buildRequest("getLibUrl", params, cdataParams);
	}

	/**
	 * Create request to check for network authorization
	 */
	public byte[] isAuthorizedNetworkRequest() {
		return buildRequest("isAuthorizedNetwork", null, null);
	}
	
	/**
	 * Create login request
	 */
	public byte[] loginRequest(String login, String password) {
		HashMap<String, String> cdataParams = new HashMap<String, String>();
		// Both credentials are sent as CDATA params, so this action has no plain params.
		cdataParams.put("login", login);
		cdataParams.put("password", password);

		return buildRequest("login", null, cdataParams);
	}
}
