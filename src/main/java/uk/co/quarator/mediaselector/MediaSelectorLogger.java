/*
 * A sink for log lines, where each line arrives wrapped in a LogMessage whose public final field
 * holds the text.
 */
package uk.co.quarator.mediaselector;

/**
 * Receives the client's log lines.
 */
public interface MediaSelectorLogger {
    void log(LogMessage message);

    final class LogMessage {
        public final String message;

        public LogMessage(String message) {
            this.message = message;
        }
    }
}
