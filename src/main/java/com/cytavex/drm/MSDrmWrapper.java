/*
 * Wraps a native DRM context identified by an int handle: each public method forwards that handle,
 * plus its arguments, to a matching static native method and returns the native result unchanged.
 * Callers open content by URL or by header bytes before querying rights, the key ID or licences,
 * or running the challenge and licence-install calls.
 */
package com.cytavex.drm;

public class MSDrmWrapper {

    /**
     * A value of 0 stands for "no native context"; release() resets the handle to 0.
     */
    private int handle = 0;

    public MSDrmWrapper(int handle) {
	super();
	
	this.handle = handle;
    }

    public void release() {
	
	// The non-zero check means a second release() does not call release_context again.
	if(handle != 0)
	{
	    release_context(handle);
	}
	
	// Cleared after release, so any later wrapper call hands 0 to the native layer.
	handle = 0;
    }

    public int open(String url) {
	return open_file(handle, url);
    }

    public int open(byte[] header) {
	return open_header(handle, header);
    }

    public int checkRights(Constraints constraints) {
	return check_rights(handle, constraints);
    }

    public String getKID() {
	return get_kid(handle);
    }

    public int deleteLicenses(String mediaURL) {
	return delete_licenses(handle, mediaURL);
    }

    public String getClientInfo() {
	return get_client_info(handle);
    }

    /**
     * The three StringBuffers are passed to the native call as they are, so whatever it writes
     * into them is what the caller sees afterwards.
     */
    public int generateChallenge(byte[] challenge, StringBuffer sb, StringBuffer sb2, StringBuffer sb3) {
	return generate_challenge(handle, challenge, sb, sb2, sb3);
    }

    public int installLicense(byte[] licData, StringBuffer sb) {
	return install_license(handle, licData, sb);
    }

    public int install_license_ack(byte[] licData) {
	return install_license_ack(handle, licData);
    }

    /**
     * Unlike release(), this leaves the stored handle unchanged after the native call.
     */
    public void close() {
	 close(handle);
    }
    
    /* Native methods */
    private static native int open_file(int handle, String url);
    private static native int open_header(int handle, byte[] data);
    private static native int check_rights(int handle, Constraints ctr);
    private static native void release_context(int handle);
    private static native String get_kid(int handle);
    private static native int delete_licenses(int handle, String url);
    private static native String get_client_info(int handle);
    private static native int generate_challenge(int handle, byte[] initData,
	    StringBuffer sb, StringBuffer sb2, StringBuffer sb3);
    private static native int install_license(int handle, byte[] response,
	    StringBuffer sb);
    private static native int install_license_ack(int handle, byte[] response);
    private static native void close(int handle);

}
