/*
 * Three callbacks: save and load a named blob of data, and report the current time.
 */
package com.cytavex.splayer;

/**
 * Storage and clock the DRM agent asks the application for.
 */
public interface DRMCredentialsHandler {
    void saveData(String fileName, byte[] data);

    byte[] getData(String fileName);

    long getTime();
}
