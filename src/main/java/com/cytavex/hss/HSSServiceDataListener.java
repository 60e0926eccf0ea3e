package com.cytavex.hss;

/**
 * Registered with HSSServiceManager to follow the HSS data calls.
 */
public interface HSSServiceDataListener {
}
