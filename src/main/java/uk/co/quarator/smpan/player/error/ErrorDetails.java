/*
 * Contract for error descriptions: each implementation supplies a code and a text, and may
 * override getCdn.
 */
package uk.co.quarator.smpan.player.error;

/**
 * What went wrong in playback, as told to error listeners and analytics.
 */
public interface ErrorDetails {
    String getErrorCode();

    String getDescription();

    /**
     * The CDN the error came from; errors that carry none give an empty one.
     */
    default String getCdn() {
        return "";
    }
}
