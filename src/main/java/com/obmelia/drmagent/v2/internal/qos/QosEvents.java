/*
 * Groups the event types passed to QosReporter.report, which all share a session id and a content
 * URI. report decides what to record by the event's subclass.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URI;
import java.util.UUID;

/**
 * The events of a playback session that the QoS reporter collects.
 */
public final class QosEvents {

    private QosEvents() {
    }

    public abstract static class Event {
        public final UUID sessionId;
        public final URI uri;

        /**
         * Package-private, so events can only be built from this package.
         */
        Event(UUID sessionId, URI uri) {
            this.sessionId = sessionId;
            this.uri = uri;
        }
    }

    /** A media fragment was downloaded. */
    public static class MediaFragmentEvent extends Event {
        /**
         * Not final and not set by the constructor. It must be assigned before the event is
         * reported, because report reads its fields.
         */
        public QOSInfo.MediaFragmentDownload download;

        public MediaFragmentEvent(UUID sessionId, URI uri) {
            super(sessionId, uri);
        }
    }

    /** The playback switched bitrate. */
    public static class BitrateSwitchEvent extends Event {
        public final QOSInfo.BitrateSwitch bitrateSwitch;

        public BitrateSwitchEvent(UUID sessionId, URI uri, QOSInfo.BitrateSwitch bitrateSwitch) {
            super(sessionId, uri);
            this.bitrateSwitch = bitrateSwitch;
        }
    }
}
