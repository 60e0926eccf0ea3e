/*
 * Carries a QOSInfo.Error for a session; QosReporter.report appends it to that session's error
 * list.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

/**
 * An error that occurred during a playback session.
 */
public class ErrorReport extends QosEvents.Event {

    public final QOSInfo.Error error;

    public ErrorReport(UUID sessionId, URI uri, QOSInfo.Error error) {
        super(sessionId, uri);
        this.error = error;
    }
}
