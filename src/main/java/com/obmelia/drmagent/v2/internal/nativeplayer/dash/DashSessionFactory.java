/*
 * Refuses every MPEG-DASH native session: create ignores its content, headers, URL, session id and
 * buffer size, and always throws DRMAgentException with DRMError.NOT_SUPPORTED.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerHelper;

import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the native player's MPEG-DASH session, which runs on the device side and is not
 * rebuilt here: opening one fails as an unsupported feature.
 */
public final class DashSessionFactory {

    private DashSessionFactory() {
    }

    /**
     * Never returns a NativePlayerHelper, so callers only ever reach the exception path.
     */
    public static NativePlayerHelper create(DRMContentImpl content, List<DRMHeaderInfo> headers, URL url, UUID sessionId, int bufferSize) {
        throw new DRMAgentException("The native player's MPEG-DASH session is not available", DRMError.NOT_SUPPORTED);
    }
}
