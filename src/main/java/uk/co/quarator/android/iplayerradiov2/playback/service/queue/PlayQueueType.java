/*
 * Kinds of play queue, stored by name when a queue is saved.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

public enum PlayQueueType {
    LIVE,
    SINGLE,
    AUTOPLAY,
    PLAYALL,
    VOICE_FAVOURITE,
    VOICE_FOLLOWING,
    VOICE_DOWNLOADS,
    UNKNOWN
}
