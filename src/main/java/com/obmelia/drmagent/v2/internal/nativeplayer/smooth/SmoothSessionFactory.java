/*
 * Always fails: create throws a DRMAgentException with DRMError.NOT_SUPPORTED whatever its
 * arguments. A caller asking for native Smooth Streaming playback gets that error instead of a
 * player helper.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerHelper;

import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the native player's Smooth Streaming session, which runs on the device side and is
 * not rebuilt here: opening one fails as an unsupported feature.
 */
public final class SmoothSessionFactory {

    private SmoothSessionFactory() {
    }

    public static NativePlayerHelper create(DRMContentImpl content, List<DRMHeaderInfo> headers, URL url, UUID sessionId, int bufferSize,
                                            SmoothSession session, boolean useProxy) {
        // No argument is read, so the session and headers passed in have no effect.
        throw new DRMAgentException("The native player's Smooth Streaming session is not available", DRMError.NOT_SUPPORTED);
    }
}
