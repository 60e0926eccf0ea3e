/*
 * Wraps entitlement data for installation as an input stream tagged with a request type, plus
 * optional custom data set after construction. Each of the three constructors checks its type and
 * data arguments through AgentLog.checkNotNull. It then stores the stream as given, or wraps a
 * byte array or a string's bytes in a ByteArrayInputStream. Callers read the data back through
 * getInputStream and the type through getDRMEntitlementType. equals, hashCode and toString all use
 * the same four fields, including the content type.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.AgentLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * It represents an entitlement request.
 * <p>
 * It contains an {@link java.io.InputStream} and its {@link InstallEntitlementRequest$InstallEntitlementRequestType}.
 */
@SuppressWarnings("UnusedDeclaration")
public class InstallEntitlementRequest {
	/**
	 * Free-form string set only through setCustomData; it is null until then and may stay null,
	 * which equals and hashCode both handle.
	 */
	private String mCustomData;
	private InstallEntitlementRequest$InstallEntitlementRequestType mInstallEntitlementRequestType;
	private DRMContentType mDRMContentType;
	private InputStream mInputStream;
	
	/**
	 * @param installEntitlementRequestType the entitlement request type.
	 * @param inputStream the {@link java.io.InputStream} containing the entitlements data.
	 */
	public InstallEntitlementRequest( final InstallEntitlementRequest$InstallEntitlementRequestType installEntitlementRequestType, final InputStream inputStream ) {
		AgentLog.checkNotNull("installEntitlementRequestType", installEntitlementRequestType);
        AgentLog.checkNotNull("inputStream", inputStream);
        
        // The stream is kept as passed, not copied or buffered, so bytes the caller reads, or a
        // close it makes, before installation are lost to the request.
        this.mInstallEntitlementRequestType = installEntitlementRequestType;
        this.mInputStream = inputStream;
	}
	
	/**
	 * @param entitlementRequestType the entitlement request type.
	 * @param buffer the bytes containing the entitlements data.
	 */
	public InstallEntitlementRequest(final InstallEntitlementRequest$InstallEntitlementRequestType entitlementRequestType, final byte[] buffer ) {
        AgentLog.checkNotNull("installEntitlementRequestType", entitlementRequestType);
        AgentLog.checkNotNull("bytes", buffer);
        
		this.mInstallEntitlementRequestType = entitlementRequestType;
	    // ByteArrayInputStream reads from the given array without copying it, so changes made to
	    // buffer before the stream is read show up in the data.
	    this.mInputStream = new ByteArrayInputStream(buffer) ;
	}	
	
	/**
	 * @param entitlementRequestType the entitlement request type.
	 * @param buffer the string containing the entitlements data.
	 */	
	public InstallEntitlementRequest(final InstallEntitlementRequest$InstallEntitlementRequestType entitlementRequestType, final String buffer ) {
        AgentLog.checkNotNull("installEntitlementRequestType", entitlementRequestType);
        AgentLog.checkNotNull("str", (Object) buffer);
        
        this.mInstallEntitlementRequestType = entitlementRequestType;
	    // getBytes() with no argument encodes with the platform default charset, so non-ASCII text
	    // gives different bytes on platforms with different defaults.
	    this.mInputStream = new ByteArrayInputStream(buffer.getBytes()) ;
	}
	
	/**
	 * Maps a content type to its PR_ request type; for example DRM_MIMETYPE_PR_LICENSE_STRING
	 * gives PR_LICENSE_RESPONSE. Any other constant throws DRMAgentException naming it, and a null
	 * argument fails with NullPointerException at the switch.
	 */
	private static InstallEntitlementRequest$InstallEntitlementRequestType convertToDRMEntitlementType(final DRMContentType drmContentType){
		final InstallEntitlementRequest$InstallEntitlementRequestType installEntitlementRequestType;		
		switch(drmContentType){
	    	case DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING:
	    		installEntitlementRequestType = InstallEntitlementRequest$InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE;
	    		break;
	    	case DRM_MIMETYPE_PR_LICENSE_STRING:
	    		installEntitlementRequestType = InstallEntitlementRequest$InstallEntitlementRequestType.PR_LICENSE_RESPONSE;
	    		break;    		
	    	case DRM_MIMETYPE_PR_REVOCATION_DATA:
	    		installEntitlementRequestType = InstallEntitlementRequest$InstallEntitlementRequestType.PR_REVOCATION_DATA;
	    		break;
	    	case DRM_MIMETYPE_PR_INITIATOR_XML_STRING:
	    		installEntitlementRequestType = InstallEntitlementRequest$InstallEntitlementRequestType.PR_INITIATOR;
	    		break;
	    	default:
	    		throw new DRMAgentException("Unsupported entitlement type: " + drmContentType.name());
	    }
		
		return installEntitlementRequestType;
	}
	
	/**
	 * Returns the custom string value for this entitlement request.
	 */
	public String getCustomData() {
		return this.mCustomData;
	}

	/**
	 * Sets the custom string value for this entitlement request.
	 */	
	public void setCustomData( final String value ) {
		this.mCustomData = value;
	}
	
	/**
	 * Returns the {@link java.io.InputStream} containing this request's data.
	 */
	public InputStream getInputStream() {
		// Returns the stored stream itself, so bytes read through one call are gone for the next
		// caller.
		return this.mInputStream;
	}
	
	/**
	 * Returns the {@link InstallEntitlementRequest$InstallEntitlementRequestType} of this request.
	 */
	public InstallEntitlementRequest$InstallEntitlementRequestType getDRMEntitlementType() {
		return this.mInstallEntitlementRequestType;
	}

    @Override
    public boolean equals(final Object o) {
        if ( this == o ) {
            return true;
        }

        // instanceof also returns false for a null argument, so no separate null check is needed.
        if ( !(o instanceof InstallEntitlementRequest) ) {
            return false;
        }

        final InstallEntitlementRequest that = (InstallEntitlementRequest) o;

        if ( mCustomData != null ? !mCustomData.equals(that.mCustomData) : that.mCustomData != null ) {
            return false;
        }
        if ( mDRMContentType != that.mDRMContentType ) {
            return false;
        }
        if ( mInstallEntitlementRequestType != that.mInstallEntitlementRequestType ) {
            return false;
        }
        // Streams are compared with their own equals; InputStream and ByteArrayInputStream keep
        // Object's identity equality, so two requests built from equal byte arrays are not equal.
        if ( mInputStream != null ? !mInputStream.equals(that.mInputStream) : that.mInputStream != null ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, each null counted as 0, with the
        // usual multiply-by-31 step, so equal requests hash alike.
        int result = mInstallEntitlementRequestType != null ? mInstallEntitlementRequestType.hashCode() : 0;
        result = 31 * result + (mDRMContentType != null ? mDRMContentType.hashCode() : 0);
        result = 31 * result + (mInputStream != null ? mInputStream.hashCode() : 0);
        result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the stream through its own toString, not its contents, so logging a request does
        // not consume the data.
        return "InstallEntitlementRequest{" +
                "mCustomData='" + mCustomData + '\'' +
                ", mDRMEntitlementType=" + mInstallEntitlementRequestType +
                ", mDRMContentType=" + mDRMContentType +
                ", mInputStream=" + mInputStream +
                '}';
    }
}
