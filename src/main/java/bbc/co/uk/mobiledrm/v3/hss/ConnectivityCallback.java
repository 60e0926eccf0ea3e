/*
 * Single hook for registering for connectivity change notifications, implemented by
 * ConnectivityRegistrar.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public interface ConnectivityCallback {
    void register();
}
