/*
 * Holds the string keys under which Echo configuration values are looked up. General keys are bare
 * names, while each service's keys share a dotted prefix: "comscore.", "rum." or "barb.".
 */
package uk.co.quarator.echo;

public interface EchoConfigKeys
{
	// General Echo Configuration keys
	public static final String ECHO_ENABLED = "enabled";
	public static final String ECHO_DEBUG = "debug";
	/**
	 * ECHO_TRACE here and the two measurement-library keys below have the same names as constants
	 * in EchoLabelKeys. A class implementing both interfaces must qualify any use of these simple
	 * names, or the reference is ambiguous.
	 */
	public static final String ECHO_TRACE = "trace";
	public static final String ECHO_CACHE_MODE = "cache_mode";
	public static final String ECHO_DEVICE_ID = "device_id";
	
	// Measurement Library Keys
	public static final String MEASUREMENT_LIB_VERSION = "ml_version";
	public static final String MEASUREMENT_LIB_NAME = "ml_name";
	
	// ComScore Configuration keys
	public static final String CS_URL = "comscore.url";
	public static final String CS_SITE = "comscore.site";
	public static final String CS_ENABLED = "comscore.enabled";
	
	// Real User Measurement (RUM) Configuration Keys
	public static final String RUM_URL = "rum.url";
	public static final String RUM_ENABLED = "rum.enabled";
	
	// BARB Keys
	public static final String BARB_SITE_CODE = "barb.site";
	public static final String BARB_ENABLED = "barb.enabled";
	public static final String BARB_OFFLINE_MEASUREMENT = "barb.offline";
}
