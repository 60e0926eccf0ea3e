/*
 * Plain holder with no behaviour; its underscore-named fields are package-private and are read and
 * written directly, with no accessors.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

/**
 * The settings the native proxy starts with; the native side fills in the port and handle.
 */
final class NativeProxyConfiguration {
    boolean _useSSL;
    int _bufferSize;
    int _decryptBufferSizeMultiplier;
    boolean _localhostOnly;
    String _url;
    String _uuid;
    int _port;
    int _handle;
}
