/*
 * Holds the settings of one service request as a plain value object, set once in the constructor
 * and read through getters.
 */
package com.cytavex.hss;

import java.util.HashMap;

/**
 * Structure class that stores all informations about a service request
 */
class ServiceRequest {

	private String service;
	private int type;
	private String target;
	private byte[] body;
	private HashMap<String, String> params;
	private HashMap<String, String> headers;
	private String tag;
	private int priority;
	
	/**
	 * The order here puts tag before headers, unlike the field order. Arrays and maps are kept by
	 * reference, not copied, and the initial resets are overwritten at once.
	 */
	ServiceRequest(int type, String service, String target, byte[] body, HashMap<String, String> params, String tag, HashMap<String, String> headers, int priority) {
		this.service = null;
		this.type = 0;
		this.target = null;
		this.body = null;
		this.params = null;
		this.headers = null;
		this.tag = null;
		this.priority = 0;
		this.type = type;
		this.service = service;
		this.target = target;
		this.body = body;
		this.params = params;
		this.tag = tag;
		this.headers = headers;
		this.priority = priority;
	}
	
	public int getType() {
		return type;
	}
	public String getTarget() {
		return target;
	}
	public byte[] getBody() {
		return body;
	}
	public HashMap<String, String> getParams() {
		return params;
	}
	public String getService() {
		return service;
	}
	public String getTag() {
		return tag;
	}
	
	public HashMap<String, String> getHeaders() {
		return this.headers;
	}
	
	public int getPriority() {
		return this.priority;
	}
}
