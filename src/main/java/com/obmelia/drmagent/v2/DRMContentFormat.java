/*
 * Because the ordinal crosses to native code, new formats must go at the end and none may be
 * reordered.
 */
package com.obmelia.drmagent.v2;

/**
 * Content formats the agent opens. The native agent receives the ordinal.
 */
public enum DRMContentFormat {
    HTTP_LIVE_STREAMING,
    SMOOTH_STREAMING,
    PLAYREADY_ASF,
    PLAYREADY_ENVELOPE,
    PIFF,
    CFF,
    WINDOWS_MEDIA,
    OMA20_DCF,
    MPEG_DASH
}
