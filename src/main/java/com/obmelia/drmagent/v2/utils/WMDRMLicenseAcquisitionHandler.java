package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMScheme;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * License acquisition handler for WMDRM. Sends the license acquisition challenge as form-encoded data.
 */
public class WMDRMLicenseAcquisitionHandler extends AbstractDRMLicenseAcquisitionHandler {

	public static final String CONTENT_TYPE_LICENSE_ACQUISITION_HEADER_NAME = "Content-type";
	
	public static final String CONTENT_TYPE_LICENSE_ACQUISITION_HEADER_VALUE = "application/x-www-form-urlencoded";
	
	protected String TAG = WMDRMLicenseAcquisitionHandler.class.getSimpleName();

	public WMDRMLicenseAcquisitionHandler() {
		super(DRMAgent.DRMAgentFactory.getInstance(), DRMScheme.WMDRM);
	}

	/**
	 * The existing Content-type is removed first so only the form-encoded type is sent, whatever
	 * setupRequest added.
	 */
	@Override
	final void setupDRMSpecificHttpHeaders(HttpRequestBase httpRequest) {
		// Remove any pre-existing headers to avoid conflicts
		httpRequest.removeHeaders(CONTENT_TYPE_LICENSE_ACQUISITION_HEADER_NAME);
		
		// Set the correct content type
		httpRequest.addHeader(CONTENT_TYPE_LICENSE_ACQUISITION_HEADER_NAME, CONTENT_TYPE_LICENSE_ACQUISITION_HEADER_VALUE);
	}
}
