/*
 * Configuration whose QoS flag is gated by a native support check, whose int result ErrorMapper
 * turns into a DRMError. Reading the flag repeats the check on every call and throws
 * DRMAgentException on any result other than SUCCESS, with specific messages for NOT_SUPPORTED and
 * RAD_PARSE_ERROR. Setting the flag runs the check only when enabling, so disabling always stores
 * false.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

public class DRMAgentConfigurationImpl extends DRMAgentConfiguration {

	@Override
	public boolean isQosEnabled() {
		final DRMError drmError = ErrorMapper.map(this.nativeVerifyQosApiSupportFeature());
    	if ( drmError != DRMError.SUCCESS ){
    		switch ( drmError ) {
        		case NOT_SUPPORTED:
        			throw new DRMAgentException("Quality Of Service not supported", drmError );
        		case RAD_PARSE_ERROR:
        			throw new DRMAgentException("Error parsing RAD", drmError );
        		default:
        			throw new DRMAgentException("Unexpected error", drmError );
        	}
    	}

    	return _qosEnabled;
	}

	@Override
	public void setQosEnabled(final boolean value) {
		// Only enabling is verified; a failed check throws before _qosEnabled changes, so the old
		// value stays.
		if (value) {
			final DRMError drmError = ErrorMapper.map(this.nativeVerifyQosApiSupportFeature());
			if ( drmError != DRMError.SUCCESS ){
				switch ( drmError ) {
	        		case NOT_SUPPORTED:
	        			throw new DRMAgentException("Quality Of Service not supported", drmError );
	        		case RAD_PARSE_ERROR:
	        			throw new DRMAgentException("Error parsing RAD", drmError );
	        		default:
	        			throw new DRMAgentException("Unexpected error", drmError );
	        	}
			}
		}
		
		_qosEnabled = value;
	}
	
	private native int nativeVerifyQosApiSupportFeature();
}
