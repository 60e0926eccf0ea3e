package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMError;

import java.net.URI;

/**
 *	Allows the native layer to propagate errors to the application and provides the agent configuration.
 */
public interface DRMAgentNativeCallback {

	/**
	 * May return null, in which case the headless HLS callbacks do nothing.
	 */
	public DRMAgentConfiguration getConfiguration();

	/**
	 * Called to notify an error.
	 * 
	 * @param error		error code.
	 * @param url		URL associated with the error.
	 */
	public void onError(int error, String url);

	/**
	 * url is null when it is absent or can't be converted to a URI.
	 */
	void onError(DRMError error, URI url);
}
