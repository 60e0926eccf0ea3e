/*
 * Constant EventLogger.LogMessage: every instance gives the same fixed text, whatever was
 * resolved.
 */
package uk.co.quarator.smpan.logging;

/**
 * Logged when the media of a session is resolved, before the selection itself.
 */
final class MediaResolvedLogMessage implements EventLogger.LogMessage {
    @Override
    public String getMessage() {
        return "Media resolved";
    }
}
