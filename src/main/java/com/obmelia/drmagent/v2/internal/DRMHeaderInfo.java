/*
 * Carries one DRM header's key id, track id, IV size and raw bytes together with an int native
 * handle, and tracks binding through that handle alone.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * A DRM header of a content (for MP4 content, one per key and track) and the native handle it is
 * bound to once the native agent has opened it; 0 means unbound.
 */
public class DRMHeaderInfo {

    /**
     * These fields are public and unchecked; the constructors leave any field they do not take at
     * 0 or null.
     */
    public String keyId;
    public int trackId;
    public int ivSize;
    public byte[] headerData;

    /**
     * Zero is the unbound marker, so a real handle of 0 cannot be told apart from no binding.
     */
    private int nativeHandlePointer;

    public DRMHeaderInfo() {
    }

    public DRMHeaderInfo(byte[] headerData) {
        this.headerData = headerData;
    }

    public DRMHeaderInfo(String keyId, int trackId, int ivSize, byte[] headerData) {
        this.keyId = keyId;
        this.trackId = trackId;
        this.ivSize = ivSize;
        this.headerData = headerData;
    }

    public boolean isBound() {
        return nativeHandlePointer != 0;
    }

    /**
     * Binding to 0 has the same effect as unbind, since isBound only tests for a nonzero handle.
     */
    public void bind(int nativeHandle) {
        nativeHandlePointer = nativeHandle;
    }

    public void unbind() {
        nativeHandlePointer = 0;
    }

    public int getNativeHandlePointer() {
        return nativeHandlePointer;
    }
}
